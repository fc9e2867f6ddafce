/*
 * Loads Unity Ads banners into a caller-supplied ViewGroup and tears them down again, reporting
 * every outcome through AdErrorLogger against the given AdLoadListener. A load first runs a chain of
 * checks: SDK ready, game and placement ids valid, non-null context and wrapper, and an Activity
 * context. It then builds a BannerView, attaches a BannerLoadListener, starts the load and arms a
 * timeout. The SDK callbacks and the main-thread timeout share one lock and a finished flag, so
 * only the first of loaded, failed or timed out reaches the notify methods. Any exception along
 * the way becomes an error report instead of escaping.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appsupport.internal.ads.app.AdNetworkInitializer;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.BannerViewCache;
import com.unity3d.services.banners.UnityBannerSize;

import java.lang.reflect.Method;

public class UnityBannerLoader {

    /**
     * Destroys only the wrapper's first child, and only if it is a BannerView; other children stay
     * in place. A null or empty wrapper does nothing, and errors from destroy are swallowed.
     */
    public static void destroyBanner(final ViewGroup viewGroup) {
        if (viewGroup != null && viewGroup.getChildCount() > 0) {
            try {
                final View view = viewGroup.getChildAt(0);
                if (view instanceof BannerView) {
                    ((BannerView) view).destroy();
                }
            } catch (Throwable throwable) {
                // ignored
            }
        }
    }

    /**
     * Takes the placement id from AdConfig.unityBannerPlacementId; all validation happens in
     * loadBannerWithPlacement.
     */
    public static void loadBanner(final Context context, final ViewGroup adWrapper, final AdTracker tracker, final AdLoadListener loadListener) {
        loadBannerWithPlacement(context, adWrapper, AdConfig.unityBannerPlacementId, tracker, loadListener);
    }

    @Deprecated
    public static void loadNativeBanner(final Context context, final ViewGroup adWrapper, final AdTracker tracker, final AdLoadListener loadListener) {
        // Always reports an error for this wrapper and loads nothing.
        AdErrorLogger.report(AdNetwork.UNITY, adWrapper, "Unity (Native): UnityAds SDK is not supported.", loadListener);
    }

    private static void loadBannerWithPlacement(final Context context, final ViewGroup adWrapper, final String placementId, final AdTracker tracker, final AdLoadListener loadListener) {
        try {
            // Runs before any check, so it also takes effect when a later check reports an error.
            AdErrorLogger.setPlacement(loadListener, placementId);
            // Loading goes ahead while the SDK is still initializing as well as after; otherwise
            // control falls through to the error report at the bottom.
            if (UnityAds.isSupported() && (UnityAds.isInitialized() || AdNetworkInitializer.isUnityInitializing())) {
                // Checks run in this order: game id, placement id, null context or wrapper, then
                // Activity context. Only the first failing check is reported.
                if (!AdNetworkCheck.isUsed(AdConfig.unityGameId)) {
                    AdErrorLogger.report(AdNetwork.UNITY, adWrapper, "Unity (Banner): GameId has not been configured or Invalid", loadListener);
                } else if (!AdNetworkCheck.isUsed(placementId)) {
                    AdErrorLogger.report(AdNetwork.UNITY, adWrapper, "Unity (Banner): PlacementId has not been configured or Invalid", loadListener);
                } else if (context != null && adWrapper != null) {
                    // BannerView is built from an Activity, so a plain Context such as the
                    // application context is rejected here with a report instead of failing at the
                    // cast below.
                    if (!(context instanceof Activity)) {
                        AdErrorLogger.report(AdNetwork.UNITY, adWrapper, "Unity (Banner): Unity Ads requires an Activity context to load ads", loadListener);
                        return;
                    }

                    // The banner size comes from UnityBannerSize.getDynamicSize for this context.
                    final BannerView bannerView = new BannerView((Activity) context, placementId, UnityBannerSize.getDynamicSize(context));

                    // Listener that puts the loaded banner into the wrapper
                    final BannerLoadListener listener = new BannerLoadListener(BannerLoadListener.readViewId(bannerView)) {

                        // Runs at most once per load, and only when the SDK's success arrived
                        // before the timeout or a failure.
                        @Override
                        public void notifyLoaded(final BannerView loadedView) {
                            // When the request's ad space is disabled, success is still reported
                            // but the banner is never added to the wrapper.
                            if (AdSpaceUtils.isDisabled(tracker)) {
                                AdErrorLogger.reportLoaded(AdNetwork.UNITY, adWrapper, loadedView, loadListener);
                            } else {
                                try {
                                    // Replaces whatever the wrapper held with the banner, centred
                                    // at its own size, and makes the wrapper visible before
                                    // reporting. An exception here is reported as an error instead
                                    // of a load.
                                    adWrapper.removeAllViews();
                                    adWrapper.addView(loadedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                                    adWrapper.setVisibility(View.VISIBLE);
                                    AdErrorLogger.reportLoaded(AdNetwork.UNITY, adWrapper, loadedView, loadListener);
                                } catch (Throwable throwable) {
                                    AdErrorLogger.report(AdNetwork.UNITY, adWrapper, "UNITY (Banner): " + throwable.getMessage(), loadListener);
                                }
                            }
                        }

                        // Also receives the timeout case, where failedView is null and the code
                        // is UNKNOWN. The message joins the SDK's error text with the error code's
                        // enum name.
                        @Override
                        public void notifyFailed(final BannerView failedView, final BannerErrorInfo bannerErrorInfo) {
                            AdErrorLogger.report(AdNetwork.UNITY, adWrapper, bannerErrorInfo != null ? "UNITY (Banner): " + bannerErrorInfo.errorMessage + ", errorCode: " + bannerErrorInfo.errorCode.name() : "FAN (UNITY): null message", loadListener);
                        }

                        // Clicks are not gated by the finished flag, so every click is reported.
                        @Override
                        public void onBannerClick(BannerView bannerView) {
                            AdErrorLogger.reportClick(AdNetwork.UNITY, adWrapper, loadListener);
                        }
                    };

                    // Start loading
                    bannerView.setListener(listener);
                    // The listener was attached just above, so callbacks from this load reach it;
                    // the timeout is armed only after load returns.
                    bannerView.load();

                    // Set timeout task on loading the ads
                    listener.startTimeout();

                } else {
                    AdErrorLogger.report(AdNetwork.UNITY, adWrapper, "Unity (Banner): The Context or ViewGroup is null", loadListener);
                }
            } else {
                AdErrorLogger.report(AdNetwork.UNITY, adWrapper, "Unity (Banner): UnityAds SDK is not supported or is not has been initialized.", loadListener);
            }
        } catch (Throwable throwable) {
            // Any exception from the checks, the view construction or the load ends here as an
            // error report carrying its message.
            AdErrorLogger.report(AdNetwork.UNITY, adWrapper, "UNITY (Banner): " + throwable.getMessage(), loadListener);
        }
    }

    /**
     * Guards the three ways a load can end: SDK success, SDK failure and a main-thread timeout.
     * Each path takes lock and checks finished, so only the first calls notifyLoaded or
     * notifyFailed and the rest are dropped. Subclasses override the notify hooks, because the SDK
     * callbacks are final.
     */
    private static class BannerLoadListener extends BannerView.Listener {

        private final Handler handler;
        private final TimeoutTask timeoutTask;
        /**
         * Shared by the SDK callbacks, startTimeout and TimeoutTask; every read or write of
         * finished happens while it is held.
         */
        private final Object lock = new Object();
        /**
         * Holds the value returned by readViewId, not the configured placement, and may be null.
         * It selects the timeout length and the BannerViewCache key that TimeoutTask checks.
         */
        private final String viewId;

        private boolean finished;

        private BannerLoadListener(final String viewId) {
            this.timeoutTask = new TimeoutTask();
            this.viewId = viewId;
            // Bound to the main looper, so TimeoutTask always runs on the main thread, whichever
            // thread built the listener.
            this.handler = new Handler(Looper.getMainLooper());
        }

        /**
         * The pending timeout is cancelled before notifying, so it cannot also report a failure
         * for this load.
         */
        @Override
        public final void onBannerLoaded(final BannerView bannerView) {
            synchronized (this.lock) {
                if (!finished) {
                    cancelTimeout();
                    notifyLoaded(bannerView);
                }
            }
        }

        /**
         * No-op hook; reached only for the first outcome of a load.
         */
        public void notifyLoaded(final BannerView bannerView) {
        }

        @Override
        public final void onBannerFailedToLoad(final BannerView bannerView, final BannerErrorInfo bannerErrorInfo) {
            synchronized (this.lock) {
                if (!finished) {
                    cancelTimeout();
                    notifyFailed(bannerView, bannerErrorInfo);
                }
            }
        }

        public void notifyFailed(final BannerView bannerView, final BannerErrorInfo bannerErrorInfo) {

        }

        /**
         * Must be called with lock held. Marking finished before removing the callback means a
         * TimeoutTask that is already waiting on the lock will find the load finished and stay
         * silent.
         */
        private void cancelTimeout() {
            finished = true;
            if (handler != null) {
                try {
                    handler.removeCallbacks(this.timeoutTask);
                } catch (Throwable throwable) {
                    // ignored
                }
            }
        }

        /**
         * Posts the timeout unless the SDK has already finished the load, for example by calling
         * back during load(). The delay is 3000 ms when StringUtils.isBlank
         * says the view id is not blank, and 6000 ms otherwise. For example, a BannerView whose
         * getViewId returns a non-blank string gets 3 seconds before TimeoutTask fires.
         */
        private void startTimeout() {
            synchronized (lock) {
                if (finished) return;
                if (handler != null) {
                    final long timeout = !StringUtils.isBlank(viewId) ? 3000L : 6000L;
                    try {
                        handler.postDelayed(timeoutTask, timeout);
                    } catch (Throwable throwable) {
                        // ignored
                    }
                }
            }
        }

        /**
         * Calls getViewId by reflection on the view's runtime class. getDeclaredMethod finds only
         * methods declared on that exact class, not inherited ones; any failure, or a result that
         * is not a String, yields null.
         */
        private static String readViewId(final BannerView bannerView) {
            try {
                final Method method = bannerView.getClass().getDeclaredMethod("getViewId");
                method.setAccessible(true);

                final Object viewId = method.invoke(bannerView);
                return viewId instanceof String ? (String) viewId : null;
            } catch (Throwable throwable) {
                return null;
            }
        }

        private class TimeoutTask implements Runnable {

            @Override
            public void run() {
                // With a non-blank id, a BannerView still held in BannerViewCache under that id
                // makes the timeout return without reporting anything. When no view is held, the
                // entry is removed and the timeout goes on to fail the load.
                if (!StringUtils.isBlank(viewId)) {
                    try {
                        BannerView bannerView = BannerViewCache.getInstance().getBannerView(viewId);
                        if (bannerView != null) {
                            return;
                        } else {
                            BannerViewCache.getInstance().removeBannerView(viewId);
                        }
                    } catch (Throwable throwable) {
                        // ignored
                    }
                }

                // Reports a timeout failure with a null view through notifyFailed, but only if
                // neither SDK callback has already finished the load.
                synchronized (lock) {
                    if (!finished) {
                        finished = true;
                        notifyFailed(null, new BannerErrorInfo("Timed out while load Unity Banner", BannerErrorCode.UNKNOWN));
                    }
                }
            }
        }
    }
}
