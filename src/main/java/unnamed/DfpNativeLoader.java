/*
 * Ad Manager app-install or content native ads, through AdmUnifiedLoader.load with the DFP tag and
 * unified off. All three entry points use the same native unit and differ only in the height they
 * pass: 100, 150 or 400 dp.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * Ad Manager app-install or content native ads on AdConfig.dfpNativeUnitId, loaded like
 * AdmNativeLoader's.
 */
public class DfpNativeLoader {

    public static void loadNativeSmall(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        AdmUnifiedLoader.load(AdNetwork.DFP, AdConfig.dfpNativeUnitId, 100, adWrapper, context, tracker, false);
    }

    /** The medium size. */
    public static void loadDefault(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        AdmUnifiedLoader.load(AdNetwork.DFP, AdConfig.dfpNativeUnitId, 150, adWrapper, context, tracker, false);
    }

    public static void loadNativeLarge(ViewGroup adWrapper, Context context, AdTracker tracker, Handler handler) {
        AdmUnifiedLoader.load(AdNetwork.DFP, AdConfig.dfpNativeUnitId, 400, adWrapper, context, tracker, false);
    }
}
