/*
 * Loads the android-checker native library on first class use and exposes native_setup.
 */
package com.daldeza.mp3ringtones.activity;

import android.content.Context;

public class NativeLoader {
    static {
        System.loadLibrary("android-checker");
    }

    public static native void native_setup(Context app);
}
