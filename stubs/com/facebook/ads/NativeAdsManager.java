/*
 * Stand-in for the Meta Audience Network SDK batch of native ads. No network: loadAds answers on
 * the main looper with the requested number of placeholder native ads when the placement id is
 * non-empty, or a no-fill error when it is empty. nextNativeAd hands them out once each.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayDeque;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private final ArrayDeque<NativeAd> ads = new ArrayDeque<>();
    private Listener listener;
    private boolean loaded;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    /** The stand-in never refreshes by itself. */
    public void disableAutoRefresh() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) listener.onAdError(AdError.NO_FILL);
                    return;
                }
                for (int i = 0; i < count; i++) {
                    NativeAd ad = new NativeAd(context, placementId);
                    ad.fill();
                    ads.add(ad);
                }
                loaded = true;
                if (listener != null) listener.onAdsLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public NativeAd nextNativeAd() {
        return ads.poll();
    }
}
