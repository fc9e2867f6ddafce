package androidx.appsupport.madnetwork.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import java.util.ArrayList;

import unnamed.NativeAdsRequest;
import unnamed.UrlBuilder;

/**
 * Loads the house-ad list off the main thread through NativeAdsRequest (cached under the signed
 * URL), stores the ads' images in AdImageCache, and answers on the main looper. The list's server
 * address is a hidden string, so without a cached list the answer is an empty result.
 */
public class NativeAdLoader {

    public interface Callback {
        void onAdsLoaded(ArrayList<NativeMAdDetails> adDetailsList, String message);
    }

    public void load(Context context, Callback callback) {
        load(context, false, callback);
    }

    /**
     * With cacheOnly the cached list is read and no request is made.
     */
    public void load(Context context, final boolean cacheOnly, final Callback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                ArrayList<NativeMAdDetails> ads = null;
                String message;
                try {
                    ads = (ArrayList<NativeMAdDetails>) new NativeAdsRequest(appContext, UrlBuilder.buildPrimarySignedUrl())
                            .load(UrlBuilder.buildPrimaryUrl(appContext), cacheOnly);
                    if (ads != null) {
                        for (NativeMAdDetails ad : ads) {
                            AdImageCache.cacheImage(appContext, ad.getMediaUrl());
                            AdImageCache.cacheImage(appContext, ad.getImageUrl());
                        }
                    }
                    message = ads == null || ads.isEmpty() ? "No house ads." : "House ads loaded: " + ads.size();
                } catch (Throwable throwable) {
                    message = "House ads request failed: " + throwable.getMessage();
                }
                final ArrayList<NativeMAdDetails> result = ads;
                final String resultMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onAdsLoaded(result, resultMessage);
                    }
                });
            }
        }).start();
    }

    /**
     * Loads the list and builds the view of its first ad for type; the view goes to
     * listener.onAdLoaded, any failure to listener.onError.
     */
    public void loadAdView(final Context context, final NativeType type, boolean cacheOnly, final AdEventListener listener) {
        load(context, cacheOnly, new Callback() {
            @Override
            public void onAdsLoaded(ArrayList<NativeMAdDetails> adDetailsList, String message) {
                if (adDetailsList == null || adDetailsList.isEmpty()) {
                    listener.onError(message);
                    return;
                }
                // inflateAdView has already reported its own failure when it gives null.
                NativeAdView adView = NativeAdViewFactory.inflateAdView(context, adDetailsList.get(0), type, listener);
                if (adView != null) listener.onAdLoaded(adView);
            }
        });
    }
}
