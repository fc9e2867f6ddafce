/*
 * Creates a new Audience Network banner view or native ad per call, attaches a listener and starts
 * the load. Subclasses of the shared Listener base handle the loaded case, while the base reports
 * errors and clicks. Banners are put in the wrapper and reported as loaded; native ads go with
 * their headline and height to AdLoaderBase.showNative. destroyBanners is the cleanup counterpart,
 * destroying banner views and native ads held as child tags in the wrapper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeBannerAd;

/**
 * Audience Network banners (AdConfig.fanBannerPlacementId) and native ads
 * (AdConfig.fanNativePlacementId; the native banner AdConfig.fanNativeBannerPlacementId) into the
 * slot. Outcomes go to the waterfall attempt in the tracker through AdErrorLogger.
 */
public class FanBannerLoader {

    public static void loadBanner50(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        // The three banner entry points share AdConfig.fanBannerPlacementId and differ only in the
        // SDK size constant.
        loadBanner(AdSize.BANNER_HEIGHT_50, adWrapper, context, tracker);
    }

    public static void loadBanner90(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        loadBanner(AdSize.BANNER_HEIGHT_90, adWrapper, context, tracker);
    }

    public static void loadRectangle250(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        loadBanner(AdSize.RECTANGLE_HEIGHT_250, adWrapper, context, tracker);
    }

    public static void loadNativeLarge(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        // Large and medium create separate NativeAd objects on the same placement and differ only
        // in the 400 or 150 dp height.
        loadNative(new NativeAd(context, AdConfig.fanNativePlacementId), 400, adWrapper, tracker);
    }

    public static void loadNativeMedium(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        loadNative(new NativeAd(context, AdConfig.fanNativePlacementId), 150, adWrapper, tracker);
    }

    /** The small native banner ad. */
    public static void loadDefault(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        // NativeBannerAd and NativeAd both extend NativeAdBase, which lets loadNative take either.
        loadNative(new NativeBannerAd(context, AdConfig.fanNativeBannerPlacementId), 100, adWrapper, tracker);
    }

    /** Destroys the Audience Network banners and native ads shown in the wrapper. */
    public static void destroyBanners(ViewGroup adWrapper) {
        // The null check sits in the loop condition, so a null wrapper does nothing, and the child
        // count is reread on each pass.
        for (int i = 0; adWrapper != null && i < adWrapper.getChildCount(); i++) {
            View child = adWrapper.getChildAt(i);
            if (child instanceof AdView) ((AdView) child).destroy();
            // The two checks are independent: a child may be a banner view, may carry a native ad
            // as its tag, or neither.
            if (child.getTag() instanceof NativeAdBase) ((NativeAdBase) child.getTag()).destroy();
        }
    }

    private static void loadBanner(AdSize adSize, final ViewGroup adWrapper, Context context, AdTracker tracker) {
        // The listener is fetched before the try so the catch block reports to the same place as
        // the callbacks.
        final AdLoadListener listener = AdLoaderBase.listenerOf(tracker);
        // The placement is recorded first, so an exception from the AdView constructor is still
        // logged against the banner placement.
        AdErrorLogger.setPlacement(listener, AdConfig.fanBannerPlacementId);
        try {
            final AdView adView = new AdView(context, AdConfig.fanBannerPlacementId, adSize);
            adView.setAdListener(new Listener(adWrapper, listener, "Banner") {
                @Override
                public void onAdLoaded() {
                    // As with AdMob, the banner is shown before the loaded report is sent.
                    AdLoaderBase.showAd(adWrapper, adView, null, listener);
                    AdErrorLogger.reportLoaded(AdNetwork.FAN, adWrapper, adView, listener);
                }
            });
            adView.loadAd();
        } catch (Throwable throwable) {
            AdErrorLogger.report(AdNetwork.FAN, adWrapper, "FAN (Banner): " + throwable.getMessage(), listener);
        }
    }

    private static void loadNative(final NativeAdBase nativeAd, final int heightDp, final ViewGroup adWrapper, AdTracker tracker) {
        final AdLoadListener listener = AdLoaderBase.listenerOf(tracker);
        // The placement is read from the ad object, so native and native-banner loads each log
        // their own id.
        AdErrorLogger.setPlacement(listener, nativeAd.getPlacementId());
        try {
            nativeAd.setAdListener(new Listener(adWrapper, listener, "Native") {
                @Override
                public void onAdLoaded() {
                    // Unlike banners, no separate loaded report is sent here; showNative receives
                    // the network and listener instead.
                    AdLoaderBase.showNative(adWrapper, AdNetwork.FAN, nativeAd.getAdHeadline(), heightDp, nativeAd, listener);
                }
            });
            nativeAd.loadAd();
        } catch (Throwable throwable) {
            // Setup exceptions carry the "FAN (Native): " prefix whichever native type was passed.
            AdErrorLogger.report(AdNetwork.FAN, adWrapper, "FAN (Native): " + throwable.getMessage(), listener);
        }
    }

    /** Errors and clicks, the same for every format. */
    private abstract static class Listener implements AdListener {

        /**
         * Each Listener is bound to one load's wrapper, report listener and format word, "Banner"
         * or "Native".
         */
        private final ViewGroup adWrapper;
        private final AdLoadListener listener;
        private final String format;

        Listener(ViewGroup adWrapper, AdLoadListener listener, String format) {
            this.adWrapper = adWrapper;
            this.listener = listener;
            this.format = format;
        }

        @Override
        public void onError(AdError adError) {
            // A null error still yields a report, with "null message" as its text.
            String message = adError != null ? adError.getErrorMessage() : "null message";
            // The prefix is built from the format word, for example "FAN (Banner): " followed by
            // the SDK message.
            AdErrorLogger.report(AdNetwork.FAN, adWrapper, "FAN (" + format + "): " + message, listener);
        }

        @Override
        public void onAdClicked() {
            // Clicks are reported the same way for banners and native ads.
            AdErrorLogger.reportClick(AdNetwork.FAN, adWrapper, listener);
        }
    }
}
