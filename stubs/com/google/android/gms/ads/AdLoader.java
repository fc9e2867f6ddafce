/*
 * Stand-in for the Google Mobile Ads SDK native-ad loader. No network: a load answers on the main
 * looper. With a non-empty ad unit id it hands out the requested number of placeholder native ads
 * (unified when a unified listener is set, else app-install and content ads in turn) and stops
 * loading before the last one arrives; with an empty id the AdListener gets ERROR_CODE_NO_FILL.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Builds a loader that answers each load from placeholders, with the Builder's listeners choosing
 * which kind of ad each callback gets.
 */
public class AdLoader {

    private final Builder builder;
    private boolean loading;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    /**
     * The request is ignored in this stub, unlike the SDK, which sends the request's targeting
     * with the load.
     */
    public void loadAds(AdRequest request, final int count) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(builder.adUnitId) || count < 1) {
                    loading = false;
                    if (builder.adListener != null) builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                String headline = "Google native test ad";
                for (int i = 0; i < count; i++) {
                    loading = i < count - 1;
                    if (builder.unifiedListener != null) {
                        builder.unifiedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(headline));
                    } else if (builder.contentListener != null && (i % 2 == 1 || builder.appInstallListener == null)) {
                        builder.contentListener.onContentAdLoaded(new NativeContentAd(headline));
                    } else if (builder.appInstallListener != null) {
                        builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(headline));
                    }
                }
                if (builder.adListener != null) builder.adListener.onAdLoaded();
            }
        });
    }

    public static class Builder {

        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener unifiedListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        /**
         * The context is ignored in this stub, unlike the SDK, whose loader needs it to load ads.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.unifiedListener = listener;
            return this;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
