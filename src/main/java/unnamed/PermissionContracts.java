/*
 * Provides two ActivityResult contracts. The first passes an Intent through unchanged and wraps
 * the result code and data in an ActivityResult. The second requests several permissions at once:
 * it builds the androidx request-permissions Intent, skips launching when every permission is
 * already granted, and maps the returned arrays to a name-to-granted map. The untyped overrides
 * cast their input and delegate to typed overloads, so input must be an Intent or a String array
 * respectively.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers for the permission-related ActivityResult contracts.
 */
public final class PermissionContracts {

    public static final class StartActivityForResult extends ActivityResultContract {
        @Override
        public Intent createIntent(Context context, Object input) {
            // A non-Intent input makes this cast throw ClassCastException.
            return createIntent(context, (Intent) input);
        }

        @Override
        public Object parseResult(int code, Intent payload) {
            return this.toActivityResult(code, payload);
        }

        public ActivityResult toActivityResult(int code, Intent payload) {
            return new ActivityResult(code, payload);
        }

        public Intent createIntent(Context context, Intent input) {
            return input;
        }
    }

    public static final class MultiPermission extends ActivityResultContract {
        @Override
        public Intent createIntent(Context context, Object input) {
            return createIntent(context, (String[]) input);
        }

        @Override
        public Object parseResult(int code, Intent payload) {
            return parseGrantResults(code, payload);
        }

        @Override
        public ActivityResultContract.SynchronousResult getSynchronousResult(Context context, Object input) {
            return getSynchronousResult(context, (String[]) input);
        }

        static Intent buildIntent(String[] permissions) {
            return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
        }

        public Intent createIntent(Context context, String[] permissions) {
            return MultiPermission.buildIntent(permissions);
        }

        /**
         * Returns a result without launching only when every permission is already granted, so no
         * dialog is shown. One ungranted permission returns null, and the request is launched. A
         * null or empty array completes at once with an empty map.
         */
        public ActivityResultContract.SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] permissions) {
            if (permissions != null && permissions.length != 0) {
                Map<String, Boolean> results = new ArrayMap<>();
                boolean allGranted = true;
                for (String permission : permissions) {
                    boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                    results.put(permission, granted);
                    if (!granted) {
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    return new ActivityResultContract.SynchronousResult<>(results);
                }

                return null;
            }

            return new ActivityResultContract.SynchronousResult<>(Collections.<String, Boolean>emptyMap());
        }

        /**
         * A result code other than RESULT_OK, or missing data, gives an empty map. Otherwise
         * permissions[i] is paired with grantResults[i]. For example, CAMERA and RECORD_AUDIO with
         * results 0 and -1 map CAMERA to true and RECORD_AUDIO to false. The loop runs over
         * permissions.length, so grantResults must be at least that long.
         */
        public Map<String, Boolean> parseGrantResults(int code, Intent payload) {
            if (code != Activity.RESULT_OK) {
                return Collections.emptyMap();
            }

            if (payload == null) {
                return Collections.emptyMap();
            }

            String[] permissions = payload.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
            int[] grantResults = payload.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
            if (grantResults != null && permissions != null) {
                Map<String, Boolean> results = new HashMap<>();
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }

                return results;
            }

            return Collections.emptyMap();
        }
    }
}
