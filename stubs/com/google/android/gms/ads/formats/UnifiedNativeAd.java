/*
 * Stand-in for the Google Mobile Ads SDK unified native ad: a headline naming the network for the
 * placeholder view; destroy releases it.
 */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    private String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public void destroy() {
        headline = null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
