/*
 * AdMob error codes as text, the plain AdMob request, and the clean-up of ad views in a wrapper at
 * widening scope: the wrapper's own children, its whole tree, or its whole tree and the wrapper
 * itself hidden.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class AdErrorCodes {

    public static String getMessage(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Internal error";
            case 1:
                return "Invalid request";
            case 2:
                return "Network error";
            case 3:
                return "No fill";
            default:
                return "Error code: " + errorCode;
        }
    }

    public static com.google.android.gms.ads.AdRequest newAdRequest() {
        return new com.google.android.gms.ads.AdRequest.Builder().build();
    }

    /**
     * Destroys the ad views among the wrapper's children and removes all children.
     */
    public static void clearNativeViews(ViewGroup adWrapper) {
        clear(adWrapper, false, false);
    }

    /**
     * Like clearNativeViews, but ad views nested anywhere below the wrapper are destroyed too.
     */
    public static void clearAdViews(ViewGroup adWrapper) {
        clear(adWrapper, true, false);
    }

    /**
     * Like clearAdViews, and the emptied wrapper is hidden.
     */
    public static void clearAllViews(ViewGroup adWrapper) {
        clear(adWrapper, true, true);
    }

    private static void clear(ViewGroup adWrapper, boolean deep, boolean hide) {
        if (adWrapper == null) return;
        try {
            destroyChildren(adWrapper, deep);
            adWrapper.removeAllViews();
            if (hide) adWrapper.setVisibility(View.GONE);
        } catch (Throwable ignored) {
        }
    }

    private static void destroyChildren(ViewGroup group, boolean deep) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (deep && child instanceof ViewGroup) destroyChildren((ViewGroup) child, true);
            AdDestroyer.destroyAd(child);
        }
    }
}
