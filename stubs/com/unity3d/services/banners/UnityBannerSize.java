/*
 * Stand-in for the Unity Ads SDK banner size, in dp; the dynamic size is the standard 320x50.
 */
package com.unity3d.services.banners;

import android.content.Context;

public class UnityBannerSize {

    final int width;
    final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static UnityBannerSize getDynamicSize(Context context) {
        return new UnityBannerSize(320, 50);
    }
}
