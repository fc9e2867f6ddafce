/*
 * Stand-in for the Meta Audience Network SDK settings: keeps the video autoplay flags; the
 * placeholders never play video.
 */
package com.facebook.ads;

public class AdSettings {

    static boolean videoAutoplay;
    static boolean videoAutoplayOnMobile;

    public static void setVideoAutoplay(boolean autoplay) {
        videoAutoplay = autoplay;
    }

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
        videoAutoplayOnMobile = autoplay;
    }
}
