/*
 * Starts each ad SDK from static, class-synchronized methods that swallow any Throwable, so one
 * failing SDK does not stop the others. AdMob and Unity keep an in-progress flag that blocks
 * repeat calls until the SDK's completion callback, or a thrown exception, clears it. Audience
 * Network relies on its own isInitialized check instead.
 */
package androidx.appsupport.internal.ads.app;

import android.content.Context;

import androidx.appsupport.madnetwork.ads.AdCacheHelper;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import unnamed.AdConfig;
import unnamed.AdLogger;
import unnamed.AdNetworkCheck;

public final class AdNetworkInitializer {

    static void scheduleCacheClear(final Context appContext) {
        AdCacheHelper.clearAdCache(appContext, 600000L); // 10分钟
    }

    /** 初始化 Audience Network **/
    static synchronized void initAudienceNetwork(Context appContext) {
        try {
            // The autoplay settings are applied only together with the first initialize; they are
            // not set again when the SDK is already initialized.
            if (!AudienceNetworkAds.isInitialized(appContext)) {
                AudienceNetworkAds.initialize(appContext);
                AdSettings.setVideoAutoplay(true);
                AdSettings.setVideoAutoplayOnMobile(true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Set under the class lock in initAdMob but cleared in the SDK callback outside it. Once it is
     * cleared, a later call runs MobileAds.initialize again.
     */
    private static boolean adMobInitializing;

    static synchronized void initAdMob(final Context appContext) {
        if (adMobInitializing) return;
        adMobInitializing = true;
        try {
            MobileAds.initialize(
                    appContext,
                    new OnInitializationCompleteListener() {

                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            adMobInitializing = false;
                            if (AdLogger.isLogEnabled())
                                try {
                                    String version = MobileAds.getVersionString();
                                    AdLogger.logDebug("AdMobSDK: " + version);
                                } catch (Throwable ignored) {
                                }
                        }
                    }
            );
        } catch (Throwable ignore) {
            // Cleared when initialize throws, so a later call can retry.
            adMobInitializing = false;
        }
    }

    private static boolean unityInitializing;

    /**
     * Lets other code see whether a Unity start is still in flight.
     */
    public static boolean isUnityInitializing() {
        return unityInitializing;
    }

    static synchronized void initUnityAds(final Context appContext) {
        if (unityInitializing) return;

        // Returns without touching the flag when the game id is not used, the device is
        // unsupported or the SDK is already initialized.
        if (!AdNetworkCheck.isUsed(AdConfig.unityGameId) || !UnityAds.isSupported() || UnityAds.isInitialized()) return;

        unityInitializing = true;
        try {
            UnityAds.setDebugMode(false);
            UnityAds.initialize(
                    appContext,
                    AdConfig.unityGameId,
                    false, true,
                    new IUnityAdsInitializationListener() {

                        @Override
                        public void onInitializationComplete() {
                            unityInitializing = false;
                            if (AdLogger.isLogEnabled())
                                AdLogger.logDebug("UnityAds SDK has been initialized.");
                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                            // Failure clears the flag so a later call can retry; the error and
                            // message are not logged.
                            unityInitializing = false;
                        }
                    }
            );
        } catch (Throwable ignore) {
            unityInitializing = false;
        }
    }
}
