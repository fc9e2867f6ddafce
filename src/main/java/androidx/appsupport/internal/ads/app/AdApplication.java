/*
 * At application start, asks AdNetworkManager for the configured networks and starts each
 * available one through AdNetworkInitializer. When the list cannot be read or is empty, it falls
 * back to AdMob, Audience Network and the cache-clear step, without Unity.
 */
package androidx.appsupport.internal.ads.app;

import android.content.Context;

import java.util.List;

import unnamed.AdNetwork;
import unnamed.AdNetworkManager;

public class AdApplication extends AdBaseApplication {

    public void onCreate() {
        super.onCreate();

        initNetworks(getApplicationContext());
    }

    /** 初始化广告平台 **/
    static void initNetworks(final Context appContext) {
        // Stays null if getInstance or getNetworks throws, which sends control to the fallback
        // branch.
        List<AdNetwork> availableNetworks = null;
        try {
            AdNetworkManager manager = AdNetworkManager.getInstance();
            availableNetworks = manager.getNetworks(appContext);
        } catch (Throwable ignored) {
        }
        if (availableNetworks != null && availableNetworks.size() > 0) {
            for (AdNetwork activeNet : availableNetworks) {
                // Unavailable entries and networks other than these four are skipped.
                if (!AdNetwork.isAvailable(activeNet))
                    continue;
                if (activeNet == AdNetwork.ADM) {
                    AdNetworkInitializer.initAdMob(appContext);
                } else if (AdNetwork.FAN == activeNet) {
                    AdNetworkInitializer.initAudienceNetwork(appContext);
                } else if (AdNetwork.MAD == activeNet) {
                    // MAD gets no SDK start here, only the scheduled cache clearing.
                    AdNetworkInitializer.scheduleCacheClear(appContext);
                } else if (AdNetwork.UNITY == activeNet) {
                    AdNetworkInitializer.initUnityAds(appContext);
                }
            }
        } else {
            AdNetworkInitializer.initAdMob(appContext);
            AdNetworkInitializer.initAudienceNetwork(appContext);
            AdNetworkInitializer.scheduleCacheClear(appContext);
        }
    }
}
