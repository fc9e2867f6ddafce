package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.appsupport.madnetwork.ads.AdEventListener;
import androidx.appsupport.madnetwork.ads.NativeAdLoader;
import androidx.appsupport.madnetwork.ads.NativeType;
import androidx.appsupport.madnetwork.widget.NativeAdView;

/**
 * House ads (MAD): the slot's sizes map to the madnetwork layouts, and the FrameAdLayout template
 * gets a banner house ad. Outcomes of slot loads go to the waterfall attempt in the tracker
 * through AdErrorLogger.
 */
public class MadBannerLoader {

    public static void loadBanner(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(NativeType.TYPE_BANNER, adWrapper, context, tracker);
    }

    public static void loadDefault(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(NativeType.TYPE_NATIVE_BANNER, adWrapper, context, tracker);
    }

    public static void loadNativeLarge(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(NativeType.TYPE_NATIVE, adWrapper, context, tracker);
    }

    /**
     * Shows a banner house ad in the template view; with cacheOnly the ads come from the cached
     * list only. A failure leaves the template as it is.
     */
    public static void load(final Activity activity, final View templateView, boolean cacheOnly) {
        if (!(templateView instanceof ViewGroup)) return;
        new NativeAdLoader().loadAdView(activity, NativeType.TYPE_BANNER, cacheOnly, new AdEventListener() {
            @Override
            public void onAdLoaded(View adView) {
                if (!activity.isFinishing()) AdLoaderBase.showAd((ViewGroup) templateView, adView, null, null);
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onError(String message) {
                AdLogger.logError("MAD (template): " + message);
            }
        });
    }

    /** Destroys and removes the house ads that are children of the wrapper. */
    public static void destroyBanners(ViewGroup adWrapper) {
        for (int i = adWrapper != null ? adWrapper.getChildCount() - 1 : -1; i >= 0; i--) {
            View child = adWrapper.getChildAt(i);
            if (child instanceof NativeAdView) {
                ((NativeAdView) child).destroy();
                adWrapper.removeViewAt(i);
            }
        }
    }

    /** Same as destroyBanners, through the whole view tree under the wrapper. */
    public static void destroyAllBanners(ViewGroup adWrapper) {
        destroyBanners(adWrapper);
        for (int i = 0; adWrapper != null && i < adWrapper.getChildCount(); i++) {
            if (adWrapper.getChildAt(i) instanceof ViewGroup) destroyAllBanners((ViewGroup) adWrapper.getChildAt(i));
        }
    }

    private static void load(NativeType type, final ViewGroup adWrapper, Context context, AdTracker tracker) {
        final AdLoadListener listener = AdLoaderBase.listenerOf(tracker);
        new NativeAdLoader().loadAdView(context, type, false, new AdEventListener() {
            @Override
            public void onAdLoaded(View adView) {
                AdLoaderBase.showAd(adWrapper, adView, null, listener);
                AdErrorLogger.reportLoaded(AdNetwork.MAD, adWrapper, adView, listener);
            }

            @Override
            public void onAdClicked() {
                AdErrorLogger.reportClick(AdNetwork.MAD, adWrapper, listener);
            }

            @Override
            public void onError(String message) {
                AdErrorLogger.report(AdNetwork.MAD, adWrapper, "MAD: " + message, listener);
            }
        });
    }
}
