package androidx.appsupport.madnetwork.ads;

import android.content.Context;

import unnamed.CacheCleaner;

public class AdCacheHelper {

    /**
     * size is passed straight to CacheCleaner, which sets its unit and meaning.
     */
    public static void clearAdCache(Context context, long size){
        CacheCleaner.clear(context, size);
    }

}
