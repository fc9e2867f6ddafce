/*
 * Decides whether ads may be requested, logging the first reason they may not when logging is on.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class ActivityStateUtils {

    /**
     * No network connection also counts as unavailable, checked only after the blocking rules
     * pass.
     */
    public static boolean isAdUnavailable(final Context context) {
        if (isAdBlocked(context)) {
            return true;
        }
        if (!NetworkChecker.isConnected(context)) {
            if (AdLogger.isLogEnabled()) {
                AdLogger.logError("Invalid: No internet connection.");
            }
            return true;
        }
        return false;
    }

    /**
     * Checks run in the order AD_LIMIT, release flag, premium, and only the first failing one is
     * logged. A result of true means ads are blocked.
     */
    public static boolean isAdBlocked(final Context context) {
        if (AdConfig.adLimit) {
            if (AdLogger.isLogEnabled()) {
                AdLogger.logError("Invalid: AD_LIMIT is true.");
            }
        } else if (!AdConfig.adRelease) {
            if (AdLogger.isLogEnabled()) {
                AdLogger.logError("Invalid: AD_RELEASE is false.");
            }
        } else if (AdPremiumChecker.isPremium(context)) {
            if (AdLogger.isLogEnabled()) {
                AdLogger.logError("Invalid: The application has been upgraded.");
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * True for no context, and for an activity that is finishing or destroyed. Other contexts,
     * such as the application, are never finishing.
     */
    public static boolean isFinishingOrDestroyed(final Context context) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return context == null;
    }
}
