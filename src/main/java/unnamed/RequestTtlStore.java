/*
 * Persists the cache TTL in milliseconds in a private SharedPreferences file. CachedRequest reads
 * it to decide when a cached response has expired.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference-backed TTL for cached requests.
 */
public class RequestTtlStore {
    /**
     * Uses commit, so the write is synchronous and the return value reports success. A null
     * context writes nothing and returns false.
     */
    public static boolean setTtl(Context context, long ttlMillis) {
        if (context != null) {
            return RequestTtlStore.getPrefs(context).edit().putLong("key_request_ttl", ttlMillis).commit();
        }

        return false;
    }

    static long getTtl(Context context, long defaultTtlMillis) {
        if (context != null) {
            return RequestTtlStore.getPrefs(context).getLong("key_request_ttl", defaultTtlMillis);
        }

        return defaultTtlMillis;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("mad-support__preferences", Context.MODE_PRIVATE);
    }
}
