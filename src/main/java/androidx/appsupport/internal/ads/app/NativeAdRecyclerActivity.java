/*
 * Loads batches of native ads from AdMob or Audience Network into loadedAds, walking the display's
 * network list until one succeeds. loadNativeAds asks the AdDisplay for the network at index
 * requestCount, runs that network's loader and gives it the shared ForwardingCallback. On failure
 * the callback calls loadNativeAds again for the next index until maxAdCount attempts are made,
 * then passes the last message to the caller's Callback. The collected ads stay in loadedAds until
 * onDestroy gives them to AdDestroyer.
 */
package androidx.appsupport.internal.ads.app;

import android.text.TextUtils;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityStateUtils;
import unnamed.AdConfig;
import unnamed.AdDisplay;
import unnamed.AdErrorCodes;
import unnamed.AdLogger;
import unnamed.AdNetwork;
import unnamed.AdNetworkCheck;
import unnamed.AdDestroyer;
import unnamed.NativeExperiment;

/**
 * 自定义原生广告的活动
 */
public class NativeAdRecyclerActivity extends FlexAdActivity {

    /**
     * A new request gets neither method when an AdMob load is already in progress, and none when
     * it is started from a finishing activity.
     */
    public interface Callback {

        void onLoaded();

        void onFailed(String message);
    }

    /**
     * Static, so shared by every instance. It is taken from the first display's getMaxAdCount and
     * raised to at least 1, and it is not recomputed while positive, so later displays use that
     * first value.
     */
    private static int maxAdCount;

    /**
     * Kept so a later FAN request can reuse a finished load and so onAdsLoaded can take ads from
     * it; nulled in onDestroy.
     */
    private NativeAdsManager nativeAdsManager;
    /**
     * Kept so a second AdMob request can see a load in progress, and so the listeners can tell
     * when the batch has finished.
     */
    private AdLoader adLoader;
    private ForwardingCallback forwardingCallback;
    /**
     * Holds FAN and AdMob native ad objects together, hence Object. Each successful load appends
     * to it, and only onDestroy hands the ads on.
     */
    private final List<Object> loadedAds = new ArrayList<>();

    /**
     * requestCount picks the display's network for the next attempt and is reset on success and
     * when the last network has failed.
     */
    private int requestCount, maxRequest;

    /**
     * The one ForwardingCallback is reused by every request, and each call overwrites its display,
     * network and delegate.
     */
    public NativeAdRecyclerActivity() {
        this.forwardingCallback = new ForwardingCallback();
    }

    @Override
    protected void onDestroy() {
        // Ads are destroyed before super.onDestroy. Nulling the two loaders makes late SDK
        // callbacks skip the branches guarded by their null checks.
        AdDestroyer.destroyAds(loadedAds);
        this.nativeAdsManager = null;
        this.adLoader = null;
        super.onDestroy();
    }

    /**
     * On failure it tries the next network while requestCount is below maxAdCount. With maxAdCount
     * 3, networks 0, 1 and 2 are tried, then the last message goes to the delegate and the next
     * load starts again from the first network.
     */
    private class ForwardingCallback implements Callback {

        private AdDisplay display;
        /**
         * This is the currentNet argument, not the network tried, so each retry applies the same
         * skip rule.
         */
        private AdNetwork network;
        private Callback delegate;

        public void onLoaded() {
            // Success resets the counter, so the next load starts again from the first network.
            requestCount = 0;
            if (delegate != null)
                delegate.onLoaded();
        }

        public void onFailed(String message) {
            if (requestCount < maxAdCount) {
                // Retries with the latest maxRequest. requestCount was already raised before the
                // loader ran, so it equals the attempts made so far. A validation failure calls
                // back synchronously, so the chain can recurse up to maxAdCount deep.
                loadNativeAds(display, maxRequest, network, delegate);
            } else {
                requestCount = 0;
                if (delegate != null)
                    delegate.onFailed(message);
            }
        }
    }

    /**
     * 加载原生广告，失败后会尝试下一个广告平台
     *
     * @param adDisplay   广告展示
     * @param maxRequest  请求的广告数量，必须大于 0 且小于 6
     * @param currentNet  当前广告平台；与下一个广告平台相同时跳过
     * @param callback    广告请求的回调接口
     */
    public final void loadNativeAds(AdDisplay adDisplay, int maxRequest, AdNetwork currentNet, Callback callback) {
        // Returns silently, without calling back.
        if (ActivityStateUtils.isFinishingOrDestroyed(this)) return;
        // Stored so retries and the FAN onAdsLoaded listener use the same count.
        this.maxRequest = maxRequest;
        if (adDisplay != null) {
            // Example: with maxAdCount still 0 and a display reporting 0, the next line makes it
            // 1, so just one network is tried.
            maxAdCount = maxAdCount <= 0 ? adDisplay.getMaxAdCount(false) : maxAdCount;
            maxAdCount = maxAdCount <= 0 ? 1 : maxAdCount;

            final AdNetwork activeNet = adDisplay.getNetwork(requestCount, false);

            // An unavailable network or a maxRequest below 1 goes straight to the caller's
            // callback, with no retry and requestCount left as it is. The next load then starts
            // from that same index.
            if (!AdNetwork.isAvailable(activeNet)) {
                notifyFailed(callback, activeNet.name() + " not found.");
            } else if (maxRequest < 1) {
                // Only the lower bound is checked here; the loaders reject values above 5.
                notifyFailed(callback, "maxRequest must be greater than 0 and less than " + 6);
            } else if (currentNet == activeNet) {
                this.forwardingCallback.display = adDisplay;
                this.forwardingCallback.network = currentNet;
                this.forwardingCallback.delegate = callback;
                this.requestCount += 1;
                notifyFailed(this.forwardingCallback, activeNet.name() + ": ad ignored");
            } else {
                this.forwardingCallback.display = adDisplay;
                this.forwardingCallback.network = currentNet;
                this.forwardingCallback.delegate = callback;
                this.requestCount += 1;

                if (AdLogger.isLogEnabled())
                    AdLogger.logDebug("NativeAdRecyclerActivity, Ad is loading [net: " + activeNet.name() + ", type: NativeAdRecycler]");

                // Only ADM and FAN load native ads. Every other network fails through
                // forwardingCallback, so the next one is tried.
                switch (activeNet) {
                    case ADM:
                        // OFF is checked before UNIFIED; when neither is enabled, the app-install
                        // and content loader is used.
                        if (NativeExperiment.OFF.isEnabledForAdm()) {
                            notifyFailed(this.forwardingCallback, activeNet.name() + ": NativeMode is off or not supported");
                        } else if (NativeExperiment.UNIFIED.isEnabledForAdm()) {
                            loadAdmUnifiedAds(maxRequest, this.forwardingCallback);
                        } else {
                            loadAdmAppInstallAds(maxRequest, this.forwardingCallback);
                        }
                        break;
                    case FAN:
                        loadFanAds(maxRequest, this.forwardingCallback);
                        break;
                    default:
                        notifyFailed(this.forwardingCallback, activeNet.name() + ": not supported");
                        break;
                }
            }
        } else {
            notifyFailed(callback, "BaseAdDisplay must be not null");
        }
    }

    /**
     * Checks run in order: placement id set, placement id used, maxRequest from 1 to 5, then
     * whether an earlier manager already finished loading.
     */
    private void loadFanAds(int maxRequest, final Callback callback) {
        if (TextUtils.isEmpty(AdConfig.fanNativePlacementId)) {
            notifyFailed(callback, "FAN (NativeAdsManager): The Context or Placement Id must not be null");
        } else if (!AdNetworkCheck.isUsed(AdConfig.fanNativePlacementId)) {
            notifyFailed(callback, "FAN (NativeAdsManager): Placement Id is not used");
        } else if (maxRequest < 1 || maxRequest > 5) {
            notifyFailed(callback, "FAN (NativeAdsManager): maxRequest must be greater than 0 and less than 6");
        } else if (nativeAdsManager != null && nativeAdsManager.isLoaded()) {
            if (AdLogger.isLogEnabled()) AdLogger.logDebug("Ad is loading or loaded [net: FAN, type: NativeAdsManager]");
            // The ads of the earlier load are in loadedAds; the caller is told so.
            notifyLoaded(callback, "NativeAdsManager");
        } else {
            try {
                // A new manager replaces any one still loading from an earlier call.
                nativeAdsManager = new NativeAdsManager(this, AdConfig.fanNativePlacementId, maxRequest);
                nativeAdsManager.disableAutoRefresh();
                nativeAdsManager.setListener(
                        new NativeAdsManager.Listener() {
                            @Override
                            public void onAdsLoaded() {
                                if (nativeAdsManager != null && nativeAdsManager.isLoaded()) {
                                    // Takes up to the stored maxRequest ads, which may differ from
                                    // this call's argument if loadNativeAds ran again meanwhile;
                                    // null results are skipped.
                                    for (int i = 0; i < NativeAdRecyclerActivity.this.maxRequest; i++) {
                                        NativeAd ad = nativeAdsManager.nextNativeAd();
                                        if (ad != null) loadedAds.add(ad);
                                    }
                                }
                                // Reported as loaded even if the manager was cleared and nothing
                                // was added.
                                notifyLoaded(callback, "NativeAdsManager");
                            }

                            @Override
                            public void onAdError(AdError error) {
                                String msg = error == null ? "null message" : error.getErrorMessage();
                                notifyFailed(callback, "FAN (NativeAdsManager): " + msg);
                            }
                        }
                );
                nativeAdsManager.loadAds();
            } catch (Throwable throwable) {
                // getMessage may be null, giving the text "null" after the prefix.
                String msg = throwable.getMessage();
                notifyFailed(callback, "FAN (NativeAdsManager): " + msg);
            }
        }
    }

    private void loadAdmUnifiedAds(int maxRequest, final Callback callback) {
        if (TextUtils.isEmpty(AdConfig.admNativeUnitId)) {
            notifyFailed(callback, "ADM (forUnifiedNativeAd): The Context or ViewGroup or Ad Unit Id must not be null");
        } else if (!AdNetworkCheck.isUsed(AdConfig.admNativeUnitId)) {
            notifyFailed(callback, "ADM (forUnifiedNativeAd): UnitId is not used");
        } else if (maxRequest < 1 || maxRequest > 5) {
            notifyFailed(callback, "ADM (forUnifiedNativeAd): maxRequest must be greater than 0 and less than 6");
        } else if (adLoader != null && adLoader.isLoading()) {
            if (AdLogger.isLogEnabled()) AdLogger.logDebug("Ad is loading or loaded [net: ADM, type: forUnifiedNativeAd]");
        } else {
            try {
                adLoader = new AdLoader.Builder(this, AdConfig.admNativeUnitId)
                        .forUnifiedNativeAd(
                                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                    @Override
                                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                        // Each ad is stored as it arrives, but onLoaded fires
                                        // once, when isLoading turns false with the last ad of the
                                        // batch.
                                        loadedAds.add(unifiedNativeAd);
                                        if (adLoader != null && !adLoader.isLoading()) {
                                            notifyLoaded(callback, "forUnifiedNativeAd");
                                        }
                                    }
                                }
                        )
                        .withAdListener(new AdListener() {

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Failures while other ads of the batch are still pending are not
                                // reported.
                                if (adLoader != null && !adLoader.isLoading()) {
                                    String error = AdErrorCodes.getMessage(errorCode);
                                    notifyFailed(callback, "ADM (forUnifiedNativeAd): " + error);
                                }
                            }
                        })
                        .build();

                // Asks for maxRequest ads, which the checks above keep between 1 and 5.
                adLoader.loadAds(AdErrorCodes.newAdRequest(), maxRequest);
            } catch (Throwable throwable) {
                String msg = throwable.getMessage();
                notifyFailed(callback, "ADM (forUnifiedNativeAd): " + msg);
            }
        }
    }

    /**
     * Same steps as loadAdmUnifiedAds, but listens for both app-install and content ads. Either
     * kind is stored, and the last one of the batch triggers onLoaded.
     */
    private void loadAdmAppInstallAds(int maxRequest, final Callback callback) {
        if (TextUtils.isEmpty(AdConfig.admNativeUnitId)) {
            notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): The Context or ViewGroup or Ad Unit Id must not be null");
        } else if (!AdNetworkCheck.isUsed(AdConfig.admNativeUnitId)) {
            notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): UnitId is not used");
        } else if (maxRequest < 1 || maxRequest > 5) {
            notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): maxRequest must be greater than 0 and less than 6");
        } else if (adLoader != null && adLoader.isLoading()) {
            if (AdLogger.isLogEnabled()) AdLogger.logDebug("Ad is loading or loaded [net: ADM, type: forAppInstallAd|forContentAd]");
        } else {
            try {
                adLoader = new AdLoader.Builder(this, AdConfig.admNativeUnitId)
                        .forAppInstallAd(
                                new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                                    @Override
                                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                                        loadedAds.add(nativeAppInstallAd);
                                        if (adLoader != null && !adLoader.isLoading()) {
                                            notifyLoaded(callback, "forAppInstallAd");
                                        }
                                    }
                                }
                        )
                        .forContentAd(
                                new NativeContentAd.OnContentAdLoadedListener() {

                                    @Override
                                    public void onContentAdLoaded(NativeContentAd contentAd) {
                                        loadedAds.add(contentAd);
                                        if (adLoader != null && !adLoader.isLoading()) {
                                            notifyLoaded(callback, "forContentAd");
                                        }
                                    }
                                }
                        )
                        .withAdListener(new AdListener() {

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                if (adLoader != null && !adLoader.isLoading()) {
                                    String error = AdErrorCodes.getMessage(errorCode);
                                    notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): " + error);
                                }
                            }
                        })
                        .build();

                adLoader.loadAds(AdErrorCodes.newAdRequest(), maxRequest);
            } catch (Throwable throwable) {
                String msg = throwable.getMessage();
                notifyFailed(callback, "ADM (forAppInstallAd|forContentAd): " + msg);
            }
        }
    }

    private void notifyFailed(Callback callback, String message) {
        // Logged as an error before forwarding; a null callback only logs.
        if (AdLogger.isLogEnabled()) AdLogger.logError("NativeAdRecyclerActivity, Ad Failed: " + message);
        if (callback != null) {
            callback.onFailed(message);
        }
    }

    private void notifyLoaded(Callback callback, String message) {
        // The message is only logged, since onLoaded takes no argument.
        if (AdLogger.isLogEnabled()) AdLogger.logDebug("NativeAdRecyclerActivity, Ad loaded: " + message);
        if (callback != null) {
            callback.onLoaded();
        }
    }
}
