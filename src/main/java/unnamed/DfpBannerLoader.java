/*
 * Ad Manager banners reuse the AdMob banner path. Each entry point passes only a size to the
 * private load, which adds a new PublisherAdView, the DFP tag and AdConfig.dfpBannerUnitId.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * Ad Manager banners of each size on AdConfig.dfpBannerUnitId, loaded like AdmBannerLoader's.
 */
public class DfpBannerLoader {

    public static void loadBanner(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdSize.BANNER, adWrapper, context, tracker);
    }

    public static void loadMediumRectangle(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdSize.MEDIUM_RECTANGLE, adWrapper, context, tracker);
    }

    public static void loadLargeBanner(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdSize.LARGE_BANNER, adWrapper, context, tracker);
    }

    public static void loadSmartBanner(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdSize.SMART_BANNER, adWrapper, context, tracker);
    }

    /** The fluid (native style) size. */
    public static void loadNativeStyle(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdSize.FLUID, adWrapper, context, tracker);
    }

    /**
     * Passing AdNetwork.DFP makes reports read "DFP (Banner): " and credits outcomes to Ad Manager
     * rather than AdMob, although the listener code is shared.
     */
    private static void load(AdSize adSize, ViewGroup adWrapper, Context context, AdTracker tracker) {
        AdmBannerLoader.load(new PublisherAdView(context), adSize, AdNetwork.DFP, AdConfig.dfpBannerUnitId, adWrapper, tracker);
    }
}
