/*
 * Activity base that owns one AdDisplay and routes load and show requests to it. It forwards the
 * resume, pause, destroy and saved-state callbacks to that display, and to an optional
 * AdLifecycleHandler, along with the registered banner containers. Show requests either go
 * straight to the display or first open a timed AdLoadingDialog, whose dismissal starts the show.
 * A missing display ends as onAdError then onAdClosed on the caller's callback. Subclasses swap
 * the display by overriding initAdDisplay, which onCreate calls.
 */
package androidx.appsupport.internal.ads.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AdCallback;
import unnamed.AdChain;
import unnamed.AdConfig;
import unnamed.AdConfigWrapper;
import unnamed.AdDisplay;
import unnamed.AdErrorLogger;
import unnamed.AdLifecycleHandler;
import unnamed.AdLoadingDialog;
import unnamed.AdNetwork;
import unnamed.AdSpaceUtils;
import unnamed.ActivityStateUtils;
import unnamed.BannerRequest;
import unnamed.DefaultAdDisplay;
import unnamed.Preconditions;

/**
 * 仅提供广告请求与展示接口
 */
public class AdActivity extends AdBaseActivity {
    /**
     * 广告代码测试模式开关
     */
    private final boolean testMode = false;

    /**
     * Null until initAdDisplay or ensureAdDisplay runs, and subclasses may assign their own, so
     * every use below is null-checked.
     */
    protected AdDisplay adDisplay;
    /**
     * Optional: each forwarded callback is skipped while it is null, and onDestroy clears it after
     * calling its onDestroy.
     */
    protected AdLifecycleHandler adLifecycle;

    /**
     * Keys are the class's simple name, a colon and the container's hashCode, so one container
     * registered twice keeps a single entry. ConcurrentHashMap rejects nulls, which is why
     * registerContainer skips a null container.
     */
    private final Map<String /** tag */, ViewGroup /** group */> adContainers = new ConcurrentHashMap<>();
    /**
     * Created with the no-argument constructor during field initialization, so it posts to the
     * looper of the thread that builds the activity. onDestroy drops whatever it still holds.
     */
    private final Handler handler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 开始设置广告
        initAdDisplay();
    }

    /**
     * 开始设置广告
     */
    protected void initAdDisplay() {
        ensureAdDisplay();
        adDisplay.attach(this, true, null);
    }

    protected void ensureAdDisplay() {
        if (adDisplay == null) {
            // Also reached from loadAd, so loading still gets a display when an overriding
            // initAdDisplay did not create one.
            adDisplay = new DefaultAdDisplay(this);
        }
    }

    public final AdDisplay getAdDisplay() {
        return adDisplay;
    }

    /**
     * 延迟任务使用的 Handler
     *
     * @return 返回延迟任务使用的 Handler
     */
    public Handler getHandler() {
        return this.handler;
    }

    /**
     * 延迟执行
     *
     * @param task  执行的代码
     * @param delay 延迟的时间，毫秒为单位
     */
    public void runDelayed(Runnable task, long delay) {
        // Zero or negative delays skip the Handler: runOnUiThread runs the task at once on the UI
        // thread, or posts it there from another thread.
        if (delay <= 0) this.runOnUi(task);
        else this.getHandler().postDelayed(task, delay);
    }

    /**
     * 在UI线程执行
     *
     * @param task 执行的代码
     */
    public void runOnUi(Runnable task) {
        this.runOnUiThread(task);
    }

    @Override
    protected void onResume() {
        // The order is display, then lifecycle handler, then super, and the display receives the
        // map of registered containers.
        if (adDisplay != null) {
            adDisplay.onResume(false, adContainers);
        }
        if (adLifecycle != null) {
            adLifecycle.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (adDisplay != null) {
            adDisplay.onPause(false, adContainers);
        }
        if (adLifecycle != null) {
            adLifecycle.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unlike adLifecycle, adDisplay stays set after onDestroy, so later calls on this object
        // still reach it.
        if (adDisplay != null) {
            adDisplay.onDestroy(false, adContainers);
        }
        // Delayed tasks still waiting are dropped with the activity.
        handler.removeCallbacksAndMessages(null);
        if (adLifecycle != null) {
            adLifecycle.onDestroy();
            adLifecycle = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (adDisplay != null) {
            adDisplay.onSaveInstanceState(false, outState);
        }
        if (adLifecycle != null) {
            adLifecycle.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (adDisplay != null) {
            adDisplay.onRestoreInstanceState(false, savedInstanceState);
        }
        if (adLifecycle != null) {
            adLifecycle.restoreState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 注册广告容器，随生命周期传给广告展示
     *
     * @param adContainer 广告容器
     */
    public void registerContainer(final ViewGroup adContainer) {
        // Null containers are ignored, and any Throwable from building the key or storing it is
        // swallowed, so registration never throws.
        if (adContainer != null) try {
            adContainers.put(getTagPrefix() + adContainer.hashCode(), adContainer);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The fallback prefix is used only if getSimpleName throws. An anonymous subclass has an empty
     * simple name and so gets the prefix ":".
     */
    private String getTagPrefix() {
        try {
            return this.getClass().getSimpleName() + ":";
        } catch (Throwable ignored) {
        }
        return "clz_tag:";
    }

    /**
     * 加载广告视图
     *
     * @param adContainer          广告容器
     * @param adRequest             广告请求
     */
    public void loadAd(ViewGroup adContainer, BannerRequest adRequest) {
        // A null request fails here before any other step. A finishing or destroyed activity
        // reports the request through its listener and returns without loading.
        Preconditions.checkNotNull(adRequest, "adRequest must not be null");
        if (ActivityStateUtils.isFinishingOrDestroyed(this)) {
            reportInvalidRequest(adContainer, adRequest);
            return;
        }
        // Trackers that AdSpaceUtils marks full screen are not registered, so only inline
        // containers reach the lifecycle forwarding.
        if (!AdSpaceUtils.isFullScreen(adRequest.getTracker()))
            registerContainer(adContainer);
        // 加载界面
        ensureAdDisplay();
        if (adDisplay != null)
            adDisplay.loadAd(adContainer, adRequest);
        else reportNoDisplay(adContainer, adRequest);
    }

    private void reportNoDisplay(ViewGroup adContainer, AdConfigWrapper adRequest) {
        reportError(adContainer, "AdActivity => AdDisplay is null.", adRequest);
    }

    private void reportInvalidRequest(ViewGroup adContainer, AdConfigWrapper adRequest) {
        reportError(adContainer, "AdActivity => Invalid ad request.", adRequest);
    }

    /**
     * Nothing is reported when the request is null, because the listener comes from it. The
     * network passed here is always AdNetwork.NONE.
     */
    private void reportError(ViewGroup adContainer, String msg, AdConfigWrapper adRequest) {
        if (adRequest != null)
            AdErrorLogger.report(AdNetwork.NONE, adContainer, msg, adRequest.getListener());
    }

    public boolean isAdReady(int adPosition, int pageCount) {
        return this.adDisplay != null && this.adDisplay.isAdReady(adPosition, pageCount);
    }

    public boolean canShowAd(int delayOffset) {
        return this.adDisplay != null && this.adDisplay.canShowAd(delayOffset);
    }

    /**
     * 在广告处理完毕后关闭活动
     */
    public void finishAfterAd(int delayOffset) {
        // The activity finishes only from onAdClosed. Since notifyAdError also calls onAdClosed, a
        // missing display still ends in finish().
        AdCallback callback = new AdCallback() {
            @Override
            public void onAdClosed(AdNetwork network) {
                finish();
            }
        };
        showAdDelayed(callback, delayOffset);
    }

    /**
     * 显示广告
     */
    public void showAd(AdCallback callback) {
        // showAd always uses delay offset 0.
        showAdDelayed(callback, 0);
    }

    /**
     * 显示广告
     */
    public void showAdDelayed(final AdCallback callback, final int delayOffset) {
        // On the dialog path the show waits for onDismissed, which checks adDisplay again and
        // passes on the same callback and delayOffset.
        if (adDisplay != null) {
            // testMode is final false. The loading dialog is used only when an ad may show with the
            // offset, the dialog duration is above zero and an ad is loaded; otherwise the ad is
            // shown directly.
            if ( testMode || !canShowAd(delayOffset) || getLoadingDialogDuration() <= 0 || !isAdLoaded()) {
                adDisplay.showAd(this, callback, delayOffset);
            }
            else requestLoadingDialog(new AdLoadingDialog.Listener() {
                @Override
                public void onDismissed(AdLoadingDialog dialog) {
                    if (adDisplay != null) {
                        adDisplay.showAd(AdActivity.this, callback, delayOffset);
                    } else if (callback != null) {
                        notifyAdError(callback, "AdDisplay is null");
                    }
                }
            });
        } else if (callback != null) {
            // Without a display the caller still gets onAdError then onAdClosed; with a null
            // callback the request is dropped silently.
            notifyAdError(callback, "AdDisplay is null");
        }
    }

    /**
     * 显示广告
     */
    public void showAdInterstitial(AdCallback callback) {
        showAdOptional(callback, true);
    }

    /**
     * 从 FAN、MAD、UNITY 显示广告
     */
    public void showAdChain(AdChain chain) {
        // The AdChain is passed as the callback, and networks are offered in the fixed order FAN,
        // MAD, UNITY through a fixed-size list.
        showAdFromNetworks(chain, Arrays.asList(AdNetwork.FAN, AdNetwork.MAD, AdNetwork.UNITY));
    }

    /**
     * 显示广告
     */
    public void showAdOptional(final AdCallback callback, final boolean showAd) {
        if (adDisplay != null) {
            // Requests that show no ad never show the loading dialog.
            if (testMode || !showAd || getLoadingDialogDuration() <= 0 || !isAdLoaded()) {
                adDisplay.showInterstitial(this, callback, showAd);
            }
            else requestLoadingDialog(new AdLoadingDialog.Listener() {
                @Override
                public void onDismissed(AdLoadingDialog dialog) {
                    if (adDisplay != null) {
                        // The value true here equals showAd, since this branch is only reached
                        // when showAd is true.
                        adDisplay.showInterstitial(AdActivity.this, callback, true);
                    } else if (callback != null) {
                        notifyAdError(callback, "AdDisplay is null");
                    }
                }
            });
        } else if (callback != null) {
            notifyAdError(callback, "AdDisplay is null");
        }
    }

    /**
     * 从指定的广告平台显示广告
     */
    public void showAdFromNetworks(final AdCallback callback, final List<AdNetwork> networks) {
        if (adDisplay != null) {
            // Unlike showAdDelayed, there is no canShowAd check here; only the dialog
            // duration and loaded state decide.
            if (testMode || getLoadingDialogDuration() <= 0 || !isAdLoaded()) {
                adDisplay.showAdFromNetworks(this, callback, networks);
            }
            else requestLoadingDialog(new AdLoadingDialog.Listener() {
                @Override
                public void onDismissed(AdLoadingDialog dialog) {
                    if (adDisplay != null) {
                        adDisplay.showAdFromNetworks(AdActivity.this, callback, networks);
                    } else if (callback != null) {
                        notifyAdError(callback, "AdDisplay is null");
                    }
                }
            });
        }
        else if (callback != null) {
            notifyAdError(callback, "AdDisplay is null");
        }
    }

    public boolean isAdLoaded() {
        return adDisplay != null && adDisplay.isLoaded();
    }

    public boolean isAdCurrentlyShown() {
        return adDisplay != null && adDisplay.isShowing();
    }

    public int getLoadingDialogDuration() {
        // Read from the static AdConfig on each call, so a change there applies to the next show.
        // Zero or less disables the dialog in all three show methods.
        return AdConfig.loadingDialogDuration;
    }

    /**
     * 加载对话框
     */
    public void requestLoadingDialog(AdLoadingDialog.Listener listener) {
        showLoadingDialog(listener, getLoadingDialogDuration());
    }

    /**
     * 加载对话框
     */
    public void showLoadingDialog(AdLoadingDialog.Listener listener, int duration) {
        // When the activity is unavailable, or showing the dialog throws, onDismissed is called at
        // once with null. Listeners must accept a null dialog.
        if (ActivityStateUtils.isFinishingOrDestroyed(this)) {
            listener.onDismissed(null); return;
        }
        try {
            // The dialog is given the listener and duration before show, since onDismissed is what
            // starts the pending ad.
            AdLoadingDialog loadingDialog = AdLoadingDialog.newInstance();
            loadingDialog.setDismissListener(listener);
            loadingDialog.setDisplayDuration(duration);

            // If show throws, for example when a commit is refused after state was saved, the
            // catch still runs the listener so the pending show is not lost.
            loadingDialog.show(getSupportFragmentManager(), AdLoadingDialog.class.getSimpleName());
        } catch (Throwable ignored) {
            listener.onDismissed(null);
        }
    }

    /** 通知错误 **/
    private void notifyAdError(AdCallback callback, String message) {
        if (callback == null) return;
        // onAdError comes before onAdClosed. If onAdError throws, the catch also skips onAdClosed.
        try {
            callback.onAdError(AdNetwork.NONE, message);
            callback.onAdClosed(AdNetwork.NONE);
        } catch (Throwable ignored) {
        }
    }
}
