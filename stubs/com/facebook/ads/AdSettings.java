/*
 * Stand-in for the Meta Audience Network SDK settings: the placeholders never play video, so the
 * video autoplay flags change nothing.
 */
package com.facebook.ads;

public class AdSettings {

    public static void setVideoAutoplay(boolean autoplay) {
    }

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
    }
}
