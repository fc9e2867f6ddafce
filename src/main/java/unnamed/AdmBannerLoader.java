/*
 * Builds an AdMob or Ad Manager banner view, gives it a size and unit, and requests an ad. On load
 * the view is placed in the wrapper and reported. On failure it is destroyed and the error is
 * reported with a network-and-format prefix. The four public entry points differ only in the
 * AdSize they pass, and each creates a fresh AdView, so a view is never reused across loads.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banners of each size into the slot, on AdConfig.bannerPlacement. Outcomes go to the
 * waterfall attempt in the tracker through AdErrorLogger.
 */
public class AdmBannerLoader {

    public static void loadFluid(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(new AdView(context), AdSize.FLUID, AdNetwork.ADM, AdConfig.bannerPlacement, adWrapper, tracker);
    }

    public static void loadMediumRectangle(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(new AdView(context), AdSize.MEDIUM_RECTANGLE, AdNetwork.ADM, AdConfig.bannerPlacement, adWrapper, tracker);
    }

    public static void loadLargeBanner(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(new AdView(context), AdSize.LARGE_BANNER, AdNetwork.ADM, AdConfig.bannerPlacement, adWrapper, tracker);
    }

    public static void loadSmartBanner(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(new AdView(context), AdSize.SMART_BANNER, AdNetwork.ADM, AdConfig.bannerPlacement, adWrapper, tracker);
    }

    /** Shared with DfpBannerLoader, which passes a PublisherAdView. */
    static void load(final AdView adView, AdSize adSize, final AdNetwork network, String unitId,
                     final ViewGroup adWrapper, AdTracker tracker) {
        // The listener is fetched once, before the try, so that the catch block reports to the
        // same listener as the SDK callbacks.
        final AdLoadListener listener = AdLoaderBase.listenerOf(tracker);
        // The placement is recorded before any SDK call, so even an exception during setup is
        // logged against this unit id.
        AdErrorLogger.setPlacement(listener, unitId);
        try {
            // Size, unit and listener are all set before loadAd, so the request goes out fully
            // configured and no callback can arrive unheard.
            adView.setAdSize(adSize);
            adView.setAdUnitId(unitId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown first and reported second, so the view is already in the
                    // wrapper when the loaded report goes out.
                    AdLoaderBase.showAd(adWrapper, adView, null, listener);
                    AdErrorLogger.reportLoaded(network, adWrapper, adView, listener);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // The failed view is destroyed and never added to the wrapper. The report
                    // reads, for example, "ADM (Banner): " followed by the message AdErrorCodes
                    // gives for the code, or "DFP (Banner): " when DfpBannerLoader calls.
                    adView.destroy();
                    AdErrorLogger.report(network, adWrapper, network.name() + " (Banner): " + AdErrorCodes.getMessage(errorCode), listener);
                }

                @Override
                public void onAdClicked() {
                    AdErrorLogger.reportClick(network, adWrapper, listener);
                }
            });
            adView.loadAd(AdErrorCodes.newAdRequest());
        } catch (Throwable throwable) {
            // Any exception while configuring or requesting gets the same prefix as a load
            // failure, with the exception message in place of the coded one.
            AdErrorLogger.report(network, adWrapper, network.name() + " (Banner): " + throwable.getMessage(), listener);
        }
    }
}
