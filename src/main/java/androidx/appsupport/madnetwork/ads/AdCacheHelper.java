package androidx.appsupport.madnetwork.ads;

import android.content.Context;

import unnamed.CacheCleaner;

public class AdCacheHelper {

    /**
     * delayMillis is passed straight to CacheCleaner, which clears the cache after that delay.
     */
    public static void clearAdCache(Context context, long delayMillis){
        CacheCleaner.clear(context, delayMillis);
    }

}
