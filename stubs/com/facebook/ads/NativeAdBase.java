/*
 * Stand-in for the Meta Audience Network SDK native ads (shared part of NativeAd and
 * NativeBannerAd). No network: loadAd answers on the main looper, loaded with a headline naming
 * the network when the placement id is non-empty, or a no-fill error when it is empty; destroy
 * releases it.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public abstract class NativeAdBase {

    private final String placementId;
    private AdListener adListener;
    private String headline;

    NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Marks the ad loaded without a callback (NativeAdsManager hands out loaded ads). */
    void fill() {
        headline = "Audience Network native test ad";
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener == null) return;
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(AdError.NO_FILL);
                } else {
                    fill();
                    listener.onAdLoaded();
                }
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getAdHeadline() {
        return headline;
    }

    public void destroy() {
        adListener = null;
        headline = null;
    }
}
