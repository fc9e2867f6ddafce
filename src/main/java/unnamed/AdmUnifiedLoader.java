/*
 * Builds one AdLoader per call for a network, unit and height, then starts the request. It
 * registers either the unified native callback or the app-install and content callbacks, plus a
 * failure listener. Each loaded ad goes to AdLoaderBase.showNative with its headline and the
 * height. Failures and setup exceptions go to AdErrorLogger with a prefix naming the network and
 * format.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * AdMob unified native ads into the slot: small and medium on AdConfig.nativeSmallPlacement, large
 * on AdConfig.nativeLargePlacement, each shown at its height (dp).
 */
public class AdmUnifiedLoader {

    public static void loadNativeSmall(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdNetwork.ADM, AdConfig.nativeSmallPlacement, 100, adWrapper, context, tracker, true);
    }

    public static void loadNativeMedium(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdNetwork.ADM, AdConfig.nativeSmallPlacement, 150, adWrapper, context, tracker, true);
    }

    public static void loadNativeLarge(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        load(AdNetwork.ADM, AdConfig.nativeLargePlacement, 400, adWrapper, context, tracker, true);
    }

    /**
     * Shared with AdmNativeLoader and the Dfp native loaders: unified ads, or else app-install or
     * content ads (whichever comes).
     */
    static void load(final AdNetwork network, String unitId, final int heightDp, final ViewGroup adWrapper,
                     Context context, AdTracker tracker, boolean unified) {
        final AdLoadListener listener = AdLoaderBase.listenerOf(tracker);
        // The prefix is fixed up front so load failures and exceptions read alike, for example
        // "DFP (UnifiedNativeAd): " or "ADM (forAppInstallAd|forContentAd): ".
        final String format = network.name() + (unified ? " (UnifiedNativeAd): " : " (forAppInstallAd|forContentAd): ");
        AdErrorLogger.setPlacement(listener, unitId);
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
            // The flag decides which ad callbacks this builder registers; the failure listener
            // below is added in both cases.
            if (unified) {
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        AdLoaderBase.showNative(adWrapper, network, ad.getHeadline(), heightDp, ad, listener);
                    }
                });
            } else {
                // Both legacy callbacks are chained on one builder, and each hands its ad to
                // showNative the same way.
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        AdLoaderBase.showNative(adWrapper, network, ad.getHeadline(), heightDp, ad, listener);
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        AdLoaderBase.showNative(adWrapper, network, ad.getHeadline(), heightDp, ad, listener);
                    }
                });
            }
            // Only failures are reported here; the success paths pass the listener on to
            // showNative instead.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdErrorLogger.report(network, adWrapper, format + AdErrorCodes.getMessage(errorCode), listener);
                }
            }).build().loadAd(AdErrorCodes.newAdRequest());
        } catch (Throwable throwable) {
            // Exceptions from building the loader or starting the request are reported with the
            // same prefix, on the listener fetched before the try.
            AdErrorLogger.report(network, adWrapper, format + throwable.getMessage(), listener);
        }
    }
}
