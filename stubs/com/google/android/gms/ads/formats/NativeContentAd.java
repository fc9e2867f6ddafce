/*
 * Stand-in for the Google Mobile Ads SDK content native ad: a headline naming the network for the
 * placeholder view; destroy releases it.
 */
package com.google.android.gms.ads.formats;

public class NativeContentAd {

    private String headline;

    public NativeContentAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public void destroy() {
        headline = null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
