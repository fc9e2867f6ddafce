/*
 * Stand-in for the Google Mobile Ads SDK app-install native ad: a headline naming the network for the
 * placeholder view; destroy releases it.
 */
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd {

    private String headline;

    public NativeAppInstallAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public void destroy() {
        headline = null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
