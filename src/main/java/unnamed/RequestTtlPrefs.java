/*
 * Returns the TTL kept by RequestTtlStore, or defaultValue when no context is given.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

public class RequestTtlPrefs {
    public static long getRequestTtl(Context context, long defaultValue) {
        return context != null ?
                RequestTtlStore.getTtl(context, defaultValue) :
                defaultValue;
    }
}
