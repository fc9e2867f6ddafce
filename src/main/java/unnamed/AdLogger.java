/*
 * Writes ad log messages under one fixed tag, verbose for debug and error for errors, and only
 * while AdConfig.logEnabled is set.
 */
package unnamed;

import android.util.Log;

public class AdLogger {

    private static final String LOG_TAG = "AdLogUtil@devuser";

    public static void logDebug(final String message) {
        if (isLogEnabled()) {
            Log.v(LOG_TAG, message);
        }
    }

    public static void logError(final String message) {
        if (isLogEnabled()) {
            Log.e(LOG_TAG, message);
        }
    }

    public static boolean isLogEnabled() {
        return AdConfig.logEnabled;
    }
}
