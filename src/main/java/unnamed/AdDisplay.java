/*
 * The ad display of one screen. It loads banners into the screen's ad containers through
 * BannerAdLoader's waterfall, keeps one full-screen ad (the interstitial) loaded off screen, and
 * decides when that ad is shown. Loads and shows are gated by ActivityStateUtils (ad limit,
 * release flag, premium via AdPremiumChecker, connection, screen finishing), FailureBackoff (a space
 * that failed waits before it loads again) and AdTrackingStore (how often a position asked for an
 * ad today). Every show request ends in callback.onAdClosed, whether an ad was shown or not.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appsupport.internal.ads.app.AdActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AdDisplay {

    /** Ad space of the full-screen ad, for FailureBackoff and the trackers. */
    static final String FULL_SCREEN_SPACE = "AD_SPACE_FULL_SCREEN";

    /** When the last full-screen ad was shown in this process, for AdConfig.INTERSTITIAL_DELAY. */
    private static long lastShownTime;

    protected Activity activity;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final FailureBackoff backoff = new FailureBackoff();
    /** Trackers of this display's loads; released on destroy, so late answers are not shown. */
    private final List<AdTracker> trackers = new ArrayList<>();
    private boolean destroyed;

    private boolean loading;
    private ViewGroup readyContainer;
    private AdNetwork readyNetwork;
    private Dialog showingDialog;
    /** A show that waits for the load it started (showAdFromNetworks). */
    private AdCallback pendingCallback;

    protected AdDisplay(Activity activity) {
        this.activity = activity;
    }

    /**
     * The networks, in waterfall order, for full-screen ads or for banners and natives.
     */
    protected abstract List<AdNetwork> getNetworks(boolean fullScreen);

    /**
     * Binds the display to its screen; with preload the full-screen ad starts loading from the
     * given networks (null: getNetworks(true)).
     */
    public void attach(Activity activity, boolean preload, List<AdNetwork> networks) {
        if (activity != null) this.activity = activity;
        if (preload) preload(this.activity, networks);
    }

    // The lifecycle calls carry `shared`: true when a fragment borrows its host activity's display,
    // which the host already drives, so the fragment's calls are skipped.

    public void onResume(boolean shared, Map<String, ViewGroup> containers) {
        if (shared) return;
        // Back on the screen, a full-screen ad that was used or failed is loaded again.
        if (!isLoaded() && !isShowing()) preload(activity, null);
    }

    public void onPause(boolean shared, Map<String, ViewGroup> containers) {
        // Ad views pause with their window; nothing is held that must stop here.
    }

    public void onDestroy(boolean shared, Map<String, ViewGroup> containers) {
        if (shared) return;
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        for (AdTracker tracker : trackers) tracker.release();
        trackers.clear();
        if (containers != null) {
            for (ViewGroup container : containers.values()) AdDestroyer.destroyAllAds(container);
        }
        if (readyContainer != null) AdDestroyer.destroyAllAds(readyContainer);
        readyContainer = null;
        readyNetwork = null;
        if (showingDialog != null) {
            try {
                showingDialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
        AdCallback callback = pendingCallback;
        pendingCallback = null;
        close(callback, AdNetwork.NONE);
    }

    /**
     * Nothing of a display outlives its screen: counts live in AdTrackingStore and FailureBackoff,
     * the last show time is process-wide.
     */
    public void onSaveInstanceState(boolean shared, Bundle outState) {
    }

    public void onRestoreInstanceState(boolean shared, Bundle savedInstanceState) {
    }

    /**
     * Loads a banner or native ad into the container through the waterfall. The request's own
     * listener gets the outcome; a banner space that fails is hidden and waits (FailureBackoff)
     * before it loads again.
     */
    public void loadAd(final ViewGroup container, BannerRequest request) {
        if (request == null) return;
        final AdLoadListener outer = request.getListener();
        final AdTracker given = request.getTracker();
        final boolean fullScreen = AdSpaceUtils.isFullScreen(given);
        final String space = given != null ? given.getAdSpaceId() : spaceOf(container);
        if (container == null || destroyed || ActivityStateUtils.isAdUnavailable(activity)) {
            hide(container, fullScreen);
            AdErrorLogger.report(AdNetwork.NONE, container, "AdDisplay => ads are unavailable.", outer);
            return;
        }
        if (!backoff.canRetry(AdNetwork.NONE, space)) {
            hide(container, fullScreen);
            AdErrorLogger.report(AdNetwork.NONE, container, "AdDisplay => " + space + " waits after failures.", outer);
            return;
        }
        AdConfigWrapper.Config config = request.getConfig();
        if (config.networks == null) config.networks = getNetworks(fullScreen);
        AdTracker tracker = new AdTracker(activity, space, fullScreen);
        trackers.add(tracker);
        config.tracker = tracker;
        config.listener = new AdLoadListener() {
            @Override
            public void onAdError(AdNetwork network, ViewGroup adWrapper, String errorMessage) {
                backoff.recordFailure(network, space);
                hide(container, fullScreen);
                if (outer != null) outer.onAdError(network, adWrapper, errorMessage);
            }

            @Override
            public void onAdShown(AdNetwork network) {
                if (outer != null) outer.onAdShown(network);
            }

            @Override
            public void onAdShownIn(AdNetwork network, ViewGroup adWrapper, Object adView) {
                backoff.removePoint(network, space);
                if (outer != null) outer.onAdShownIn(network, adWrapper, adView);
            }
        };
        new BannerAdLoader(activity, handler, container).load(request);
    }

    /**
     * Starts loading the full-screen ad from the networks (null: getNetworks(true)) unless one is
     * loaded or loading. Returns whether a load is under way.
     */
    public boolean preload(Activity activity, List<AdNetwork> networks) {
        if (activity != null) this.activity = activity;
        if (loading) return true;
        if (destroyed || this.activity == null || isLoaded() || ActivityStateUtils.isAdUnavailable(this.activity)) {
            return false;
        }
        loading = true;
        final ViewGroup holder = new FrameLayout(this.activity);
        BannerRequest.Builder builder = new BannerRequest.Builder()
                .setAdmSize(BannerRequest.AdmSize.NATIVE_LARGE)
                .setFanSize(BannerRequest.FanSize.NATIVE_LARGE)
                .setMadSize(BannerRequest.MadSize.NATIVE_LARGE)
                .setUnitySize(BannerRequest.UnitySize.NATIVE_LARGE)
                .setListener(new AdLoadListener() {
                    @Override
                    public void onAdError(AdNetwork network, ViewGroup adWrapper, String errorMessage) {
                        loading = false;
                        AdCallback callback = pendingCallback;
                        pendingCallback = null;
                        if (callback != null && callback.isEnabled()) callback.onAdError(network, errorMessage);
                        close(callback, network);
                    }

                    @Override
                    public void onAdShownIn(AdNetwork network, ViewGroup adWrapper, Object adView) {
                        loading = false;
                        readyContainer = holder;
                        readyNetwork = network;
                        AdCallback callback = pendingCallback;
                        pendingCallback = null;
                        if (callback != null) show(AdDisplay.this.activity, callback);
                    }
                });
        builder.networks = networks;
        builder.tracker = new AdTracker(this.activity, FULL_SCREEN_SPACE, true);
        BannerRequest request = builder.build();
        // Through the activity when it drives this display: it checks the screen and, the request
        // being full screen, does not register the off-screen holder as one of its containers.
        if (this.activity instanceof AdActivity && ((AdActivity) this.activity).getAdDisplay() == this) {
            ((AdActivity) this.activity).loadAd(holder, request);
        } else {
            loadAd(holder, request);
        }
        return loading;
    }

    /**
     * A loaded full-screen ad counts only while ads may be shown (premium, limit, connection).
     */
    public boolean isLoaded() {
        return !destroyed && readyNetwork != null && readyContainer != null
                && !ActivityStateUtils.isAdUnavailable(activity);
    }

    public boolean isShowing() {
        return showingDialog != null;
    }

    /**
     * A position asks for an ad: counts the ask for today and says yes on every pageCount-th one
     * (every one for pageCount 1 or less), never while ads are unavailable. For example
     * isAdReady(10, 8) is true on the 8th, 16th ... ask of position 10 in a day.
     */
    public boolean isAdReady(int adPosition, int pageCount) {
        if (activity == null || ActivityStateUtils.isAdUnavailable(activity)) return false;
        AdTrackingStore store = AdTrackingStore.getInstance();
        String key = "ad_position_" + adPosition;
        int count = store.incrementImpressions(activity, key);
        store.saveImpressions(activity, key, count);
        return pageCount <= 1 || count % pageCount == 0;
    }

    /**
     * A loaded full-screen ad may show once AdConfig.INTERSTITIAL_DELAY plus delayOffset ms have
     * passed since the last one.
     */
    public boolean canShowAd(int delayOffset) {
        return isLoaded() && System.currentTimeMillis() - lastShownTime >= (long) AdConfig.INTERSTITIAL_DELAY + delayOffset;
    }

    /**
     * Shows the full-screen ad if canShowAd(delayOffset); otherwise closes at once.
     */
    public void showAd(Activity activity, AdCallback callback, int delayOffset) {
        if (canShowAd(delayOffset)) {
            show(activity, callback);
        } else {
            close(callback, AdNetwork.NONE);
            preload(activity, null);
        }
    }

    /**
     * Shows the loaded full-screen ad when showAd is set; otherwise, or with none loaded, closes
     * at once.
     */
    public void showInterstitial(Activity activity, AdCallback callback, boolean showAd) {
        if (showAd && isLoaded()) {
            show(activity, callback);
        } else {
            close(callback, AdNetwork.NONE);
            if (showAd) preload(activity, null);
        }
    }

    /**
     * Shows the loaded full-screen ad; with none loaded, loads one from the networks and shows it
     * when it arrives, or closes when none can be had.
     */
    public void showAdFromNetworks(Activity activity, AdCallback callback, List<AdNetwork> networks) {
        if (isLoaded()) {
            show(activity, callback);
            return;
        }
        AdCallback previous = pendingCallback;
        pendingCallback = callback;
        close(previous, AdNetwork.NONE);
        if (!preload(activity, networks) && pendingCallback == callback) {
            pendingCallback = null;
            close(callback, AdNetwork.NONE);
        }
    }

    /**
     * Network for the index-th request, NONE past the end of the list.
     */
    public AdNetwork getNetwork(int index, boolean fullScreen) {
        List<AdNetwork> networks = getNetworks(fullScreen);
        AdNetwork network = networks != null && index >= 0 && index < networks.size() ? networks.get(index) : null;
        return network != null ? network : AdNetwork.NONE;
    }

    public int getMaxAdCount(boolean fullScreen) {
        List<AdNetwork> networks = getNetworks(fullScreen);
        return networks != null ? networks.size() : 0;
    }

    /**
     * Shows the loaded ad in a full-screen dialog with a close button; closing it (button or back)
     * ends in callback.onAdClosed and loads the next one.
     */
    private void show(Activity activity, final AdCallback callback) {
        final Activity host = activity != null ? activity : this.activity;
        final AdNetwork network = readyNetwork;
        final ViewGroup content = readyContainer;
        if (network == null || content == null || isShowing()
                || ActivityStateUtils.isFinishingOrDestroyed(host) || ActivityStateUtils.isAdUnavailable(host)) {
            close(callback, AdNetwork.NONE);
            return;
        }
        readyNetwork = null;
        readyContainer = null;
        try {
            final Dialog dialog = new Dialog(host, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout root = new FrameLayout(host);
            root.addView(content, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            ImageView closeButton = new ImageView(host);
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setContentDescription(host.getString(android.R.string.cancel));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            root.addView(closeButton, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            dialog.setContentView(root);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    showingDialog = null;
                    lastShownTime = System.currentTimeMillis();
                    AdDestroyer.destroyAllAds(content);
                    close(callback, network);
                    preload(host, null);
                }
            });
            showingDialog = dialog;
            dialog.show();
            lastShownTime = System.currentTimeMillis();
            if (callback != null && callback.isEnabled()) callback.onAdShown(network);
        } catch (Throwable throwable) {
            showingDialog = null;
            if (callback != null && callback.isEnabled()) callback.onAdError(network, String.valueOf(throwable.getMessage()));
            close(callback, network);
        }
    }

    private void hide(ViewGroup container, boolean fullScreen) {
        if (container != null && !fullScreen) container.setVisibility(View.GONE);
    }

    private String spaceOf(ViewGroup container) {
        String screen = activity != null ? activity.getClass().getSimpleName() : "screen";
        return screen + ":" + (container != null ? container.getId() : 0);
    }

    /**
     * The end of every show request; a throwing callback does not break the display.
     */
    static void close(AdCallback callback, AdNetwork network) {
        if (callback == null) return;
        try {
            callback.onAdClosed(network);
        } catch (Throwable throwable) {
            if (AdLogger.isLogEnabled()) AdLogger.logError("AdDisplay: " + throwable);
        }
    }
}
