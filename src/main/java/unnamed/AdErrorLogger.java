/*
 * The one place ad outcomes are reported: each report is logged, counted per placement where it
 * is an impression or a click (AdTrackingStore), and passed on to the load's receiver
 * (AdLoadListener): onAdError for a failure, onAdShownIn and onAdShown for a loaded ad.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

public class AdErrorLogger {

    public static void report(AdNetwork network, ViewGroup adWrapper, String message, AdLoadListener listener) {
        if (AdLogger.isLogEnabled()) AdLogger.logError(name(network) + " failed: " + message);
        if (listener != null) {
            try {
                listener.onAdError(network, adWrapper, message);
            } catch (Throwable throwable) {
                if (AdLogger.isLogEnabled()) AdLogger.logError("AdErrorLogger: " + throwable);
            }
        }
    }

    public static void reportLoaded(AdNetwork network, ViewGroup adWrapper, Object adView, AdLoadListener listener) {
        if (AdLogger.isLogEnabled()) AdLogger.logDebug(name(network) + " loaded");
        if (listener == null) return;
        if (adWrapper != null && AdNetworkCheck.isUsed(listener.getPlacementId())) {
            AdTrackingStore store = AdTrackingStore.getInstance();
            Context context = adWrapper.getContext();
            store.saveImpressions(context, listener.getPlacementId(), store.incrementImpressions(context, listener.getPlacementId()));
        }
        try {
            listener.onAdShownIn(network, adWrapper, adView);
            listener.onAdShown(network);
        } catch (Throwable throwable) {
            if (AdLogger.isLogEnabled()) AdLogger.logError("AdErrorLogger: " + throwable);
        }
    }

    public static void reportClick(AdNetwork network, ViewGroup adWrapper, AdLoadListener listener) {
        if (AdLogger.isLogEnabled()) AdLogger.logDebug(name(network) + " clicked");
        if (listener != null && adWrapper != null && AdNetworkCheck.isUsed(listener.getPlacementId())) {
            AdTrackingStore store = AdTrackingStore.getInstance();
            Context context = adWrapper.getContext();
            store.saveClicks(context, listener.getPlacementId(), store.incrementClicks(context, listener.getPlacementId()));
        }
    }

    /**
     * Remembers which placement the load uses, so impressions and clicks are counted under it.
     */
    public static void setPlacement(AdLoadListener listener, String placementId) {
        if (listener != null) listener.setPlacementId(placementId == null ? "" : placementId);
    }

    /**
     * A failure outside any load's receiver, such as a network the waterfall skips: logged only.
     * The loader's own walk goes on by itself.
     */
    public static void logError(AdNetwork network, Context context, String message, Handler handler) {
        if (AdLogger.isLogEnabled()) AdLogger.logError(name(network) + ": " + message);
    }

    private static String name(AdNetwork network) {
        return network == null ? "null" : network.name();
    }
}
