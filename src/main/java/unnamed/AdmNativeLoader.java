/*
 * Requests app-install or content native ads through AdmUnifiedLoader.load with unified set to
 * false, so either legacy format is accepted. The three entry points pass heights of 100, 150 and
 * 400 dp, and large alone uses its own placement.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * AdMob app-install or content native ads (whichever comes) into the slot, on the placements and
 * heights of AdmUnifiedLoader.
 */
public class AdmNativeLoader {

    public static void loadNativeSmall(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        AdmUnifiedLoader.load(AdNetwork.ADM, AdConfig.nativeSmallPlacement, 100, adWrapper, context, tracker, false);
    }

    public static void loadNativeMedium(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        AdmUnifiedLoader.load(AdNetwork.ADM, AdConfig.nativeSmallPlacement, 150, adWrapper, context, tracker, false);
    }

    public static void loadNativeLarge(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        AdmUnifiedLoader.load(AdNetwork.ADM, AdConfig.nativeLargePlacement, 400, adWrapper, context, tracker, false);
    }
}
