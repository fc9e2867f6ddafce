/*
 * Tells a permission set the user has refused without a rationale apart from one never asked.
 * After a request, allPermissionsGranted records the set in default SharedPreferences under an MD5
 * key of the joined names. canRequestPermissions later pairs that record with
 * shouldShowRequestPermissionRationale. Below API 23 both checks report true.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    /**
     * Names are joined with no separator, so the key depends on their order; the same set in
     * another order gets a different key.
     */
    private static String joinKey(String[] permissions) {
        StringBuilder builder = new StringBuilder("");
        for (String permission : permissions) {
            builder.append(permission);
        }

        return StringUtils.md5(builder.toString());
    }

    /**
     * The loop stops at the first permission that needs a rationale; notDenied ends false only if
     * none does. E.g. rationale false then true gives true. An empty array always gives true.
     */
    public static boolean canRequestPermissions(Activity activity, String[] permissions) {
        boolean notDenied = true;
        if (Build.VERSION.SDK_INT >= 23 && permissions.length > 0) {
            int count = permissions.length;
            for (int i = 0; i < count; i++) {
                try {
                    notDenied = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                } catch (Throwable e) {
                    break;
                }
                if (notDenied) break;
            }
        }
        // No rationale to show and already asked before: the user refused for good
        if (!notDenied && wasRequested(activity, permissions)) {
            return false;
        }

        return true;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            // An empty array counts as not granted on API 23+, but returns true on older versions.
            if (permissions.length < 1) {
                return false;
            }
            try {
                int count = permissions.length;
                for (int i = 0; i < count; i++) {
                    int result = ActivityCompat.checkSelfPermission(context, permissions[i]);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        return true;
    }

    /**
     * Call this from the permission-result callback; it marks the set as requested whatever the
     * outcome.
     */
    public static boolean allPermissionsGranted(Context context, String[] permissions, int[] grantResults) {
        markRequested(context, permissions);
        return allGranted(grantResults);
    }

    public static boolean allGranted(int[] grantResults) {
        // Empty results, as from an interrupted request, count as not granted.
        if (grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    private static boolean wasRequested(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Only whether the key exists matters; the stored value 1 is never read.
            return preferences.contains(joinKey(permissions));
        } else {
            return true;
        }
    }

    private static void markRequested(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putInt(joinKey(permissions), 1).apply();
        }
    }
}
