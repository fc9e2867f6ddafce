/*
 * Returns the advertising ID, preferring a value cached in the com.facebook.ads.idfa preferences
 * file. Otherwise it asks Google Play services, which happens only off the main thread. Returns
 * null when neither source yields an ID.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdProvider {

    public static String getAdvertisingId(final Context context) {
        // Get from the shared preferences store
        String advertisingId = null;
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("com.facebook.ads.idfa", Context.MODE_PRIVATE);
            if (sharedPrefs != null) {
                advertisingId = sharedPrefs.getString("advertisingId", null);
            }
        } catch (Throwable throwable) {
            // ignored
        }

        // Get in the info client
        final boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        // AdvertisingIdClient.getAdvertisingIdInfo blocks and refuses to run on the main thread,
        // so on the main thread only the cached value can be returned.
        if (!mainThread && StringUtils.isBlank(advertisingId)) {
            try {
                final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null) {
                    advertisingId = info.getId();
                }
            } catch (Throwable throwable) {
                // ignored
            }
        }
        return advertisingId;
    }
}
