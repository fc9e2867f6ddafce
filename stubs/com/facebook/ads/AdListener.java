/*
 * Stand-in for the Meta Audience Network SDK ad listener, as the app's loaders use it.
 */
package com.facebook.ads;

public interface AdListener {

    void onError(AdError adError);

    void onAdLoaded();

    void onAdClicked();
}
