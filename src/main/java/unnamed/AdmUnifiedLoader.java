package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * AdMob unified native ads into the slot: small and medium on AdConfig.nativeSmallPlacement, large
 * on AdConfig.nativeLargePlacement, each shown at its height (dp).
 */
public class AdmUnifiedLoader {

    public static void loadNativeSmall(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdNetwork.ADM, AdConfig.nativeSmallPlacement, 100, adWrapper, context, tracker);
    }

    public static void loadNativeMedium(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdNetwork.ADM, AdConfig.nativeSmallPlacement, 150, adWrapper, context, tracker);
    }

    public static void loadNativeLarge(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdNetwork.ADM, AdConfig.nativeLargePlacement, 400, adWrapper, context, tracker);
    }

    /** Shared with DfpUnifiedLoader. */
    static void load(final AdNetwork network, String unitId, final int heightDp, final ViewGroup adWrapper,
                     Context context, AdTracker tracker) {
        final AdErrorInfo info = AdLoaderBase.settingsOf(tracker);
        AdErrorLogger.logPlacement(info, unitId);
        try {
            new AdLoader.Builder(context, unitId)
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                            AdLoaderBase.showNative(adWrapper, network, ad.getHeadline(), heightDp, ad, info);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdErrorLogger.report(network, adWrapper, network.name() + " (UnifiedNativeAd): " + AdErrorCodes.getMessage(errorCode), info);
                        }
                    })
                    .build()
                    .loadAd(AdErrorCodes.newAdRequest());
        } catch (Throwable throwable) {
            AdErrorLogger.report(network, adWrapper, network.name() + " (UnifiedNativeAd): " + throwable.getMessage(), info);
        }
    }
}
