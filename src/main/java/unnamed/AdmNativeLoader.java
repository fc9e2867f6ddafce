package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * AdMob app-install or content native ads (whichever comes) into the slot, on the placements and
 * heights of AdmUnifiedLoader.
 */
public class AdmNativeLoader {

    public static void loadNativeSmall(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdNetwork.ADM, AdConfig.nativeSmallPlacement, 100, adWrapper, context, tracker);
    }

    public static void loadNativeMedium(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdNetwork.ADM, AdConfig.nativeSmallPlacement, 150, adWrapper, context, tracker);
    }

    public static void loadNativeLarge(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdNetwork.ADM, AdConfig.nativeLargePlacement, 400, adWrapper, context, tracker);
    }

    /** Shared with DfpNativeLoader. */
    static void load(final AdNetwork network, String unitId, final int heightDp, final ViewGroup adWrapper,
                     Context context, AdTracker tracker) {
        final AdErrorInfo info = AdLoaderBase.settingsOf(tracker);
        AdErrorLogger.logPlacement(info, unitId);
        try {
            new AdLoader.Builder(context, unitId)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            AdLoaderBase.showNative(adWrapper, network, ad.getHeadline(), heightDp, ad, info);
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            AdLoaderBase.showNative(adWrapper, network, ad.getHeadline(), heightDp, ad, info);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            AdErrorLogger.report(network, adWrapper, network.name() + " (forAppInstallAd|forContentAd): " + AdErrorCodes.getMessage(errorCode), info);
                        }
                    })
                    .build()
                    .loadAd(AdErrorCodes.newAdRequest());
        } catch (Throwable throwable) {
            AdErrorLogger.report(network, adWrapper, network.name() + " (forAppInstallAd|forContentAd): " + throwable.getMessage(), info);
        }
    }
}
