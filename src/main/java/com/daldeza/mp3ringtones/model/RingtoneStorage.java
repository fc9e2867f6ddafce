/*
 * Holds two relative folder paths ending in MyRingtone, one under an app folder and one under the
 * standard ringtones directory.
 */
package com.daldeza.mp3ringtones.model;

import android.os.Environment;

import java.io.File;

public class RingtoneStorage {
    public final static String appDirPath = "AcmeApps" + File.separator + "MyRingtone";
    public final static String ringtoneDirPath = Environment.DIRECTORY_RINGTONES + File.separator + "MyRingtone";
}
