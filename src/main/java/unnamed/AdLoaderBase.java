package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Waterfall base of BannerAdLoader. load() starts at the first network of the request's list and
 * each loadAd call hands the slot to one network. The per-network loaders answer through the
 * AdLoadListener of the request's tracker, with AdErrorLogger.report / reportLoaded as
 * UnityBannerLoader does; every loadAd puts a new attempt there. A failure moves on to the next
 * network, a loaded ad ends the walk and goes to the request's own listener, and after the last
 * failure the request's listener gets the error. Late answers of an earlier attempt are dropped.
 */
public abstract class AdLoaderBase {

    private static final AdConfigWrapper.Config NO_NETWORKS = new AdConfigWrapper.Config();

    protected final Context context;
    /** On the caller's looper; only this loader posts to it. */
    protected final Handler handler;
    private final ViewGroup viewGroup;
    private final FailureBackoff backoff = new FailureBackoff();
    private BannerRequest request;
    private AdTracker tracker;
    private Attempt attempt;
    private int index;
    private boolean ignored;
    private AdNetwork lastNetwork;
    private String lastMessage;

    public AdLoaderBase(Context context, Handler handler, ViewGroup viewGroup) {
        this.context = context;
        this.handler = new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper());
        this.viewGroup = viewGroup;
    }

    /**
     * Starts the waterfall over the request's networks from the first one; a null entry stands for
     * ADM. A new call starts again from the first network. A request without a tracker gets one
     * of its own for the loaders to report to.
     */
    public void load(BannerRequest request) {
        this.request = request;
        this.tracker = request != null && request.getTracker() != null ? request.getTracker()
                : new AdTracker(context, null, false);
        this.index = 0;
        this.lastNetwork = AdNetwork.NONE;
        this.lastMessage = "No ad network to load";
        loadNext();
    }

    private void loadNext() {
        if (ActivityStateUtils.isFinishingOrDestroyed(context)) return;
        if (index >= getConfig().getNetworkCount()) {
            attempt = null;
            AdErrorLogger.report(lastNetwork, viewGroup, lastMessage, request != null ? request.getListener() : null);
            return;
        }
        ignored = false;
        loadAd();
        // An ignored network loads nothing, so the walk goes on at once.
        if (ignored) loadNext();
    }

    /**
     * Starts a new attempt and makes it the tracker's receiver; subclasses then load the network
     * at getIndex().
     */
    protected void loadAd() {
        attempt = new Attempt();
        tracker.setListener(attempt);
    }

    protected int getIndex() {
        return index;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    protected AdConfigWrapper.Config getConfig() {
        return request != null ? request.getConfig() : NO_NETWORKS;
    }

    protected ViewGroup getViewGroup() {
        return viewGroup;
    }

    protected BannerRequest getRequest() {
        return request;
    }

    protected AdTracker getTracker() {
        return tracker;
    }

    /** The AdLoadListener of the current attempt, which the network loaders report to. */
    protected AdLoadListener getListener() {
        return attempt;
    }

    /** A network that is not available is skipped. */
    protected boolean isIgnored(AdNetwork network) {
        ignored = network != null && !AdNetwork.isAvailable(network);
        if (ignored) {
            lastNetwork = network;
            lastMessage = network.name() + ": ad ignored";
        }
        return ignored;
    }

    /** The placement must be in use and not waiting after earlier failures (FailureBackoff). */
    protected boolean canLoad(AdNetwork network, String placementId) {
        return AdNetworkCheck.isUsed(placementId) && backoff.canRetry(network, placementId);
    }

    /** A refused placement fails this attempt, so the next network is tried. */
    protected void reportFailure(AdNetwork network, String placementId) {
        AdErrorLogger.report(network, viewGroup,
                network.name() + ": placement [" + placementId + "] is not used or waits after a failure", attempt);
    }

    protected void logSize(String size, AdNetwork network, int index) {
        AdLogger.logDebug("BannerAdLoader [net: " + network.name() + ", size: " + size + ", index: " + index + "]");
    }

    /** Where a network loader reports: the tracker's current attempt. */
    static AdLoadListener listenerOf(AdTracker tracker) {
        return tracker != null ? tracker.getListener() : null;
    }

    /**
     * Puts a loaded ad view into the slot, centred, in place of the previous ad, which is destroyed
     * together with the ad object kept in its tag. An answer to an attempt that a later one has
     * replaced, or whose load is disabled (AdTracker), is left out of the slot, as
     * UnityBannerLoader leaves out a disabled load's banner.
     */
    static void showAd(ViewGroup adWrapper, View adView, Object ad, AdLoadListener listener) {
        if (listener instanceof Attempt && !((Attempt) listener).isWanted()) return;
        for (int i = 0; i < adWrapper.getChildCount(); i++) {
            AdDestroyer.destroyAd(adWrapper.getChildAt(i));
            AdDestroyer.destroyAd(adWrapper.getChildAt(i).getTag());
        }
        adWrapper.removeAllViews();
        adView.setTag(ad);
        adWrapper.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        adWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a loaded native ad of an outside network as a plain view with its headline; a tap
     * reports a click.
     */
    static void showNative(final ViewGroup adWrapper, final AdNetwork network, String headline, int heightDp,
                           Object ad, final AdLoadListener listener) {
        TextView view = new TextView(adWrapper.getContext());
        view.setText(headline);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(0xFFCE93D8);
        view.setMinHeight((int) (heightDp * adWrapper.getResources().getDisplayMetrics().density));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdErrorLogger.reportClick(network, adWrapper, listener);
            }
        });
        showAd(adWrapper, view, ad, listener);
        AdErrorLogger.reportLoaded(network, adWrapper, ad, listener);
    }

    /**
     * One network's turn. Its failure (onAdError) counts once and moves on to the next network on
     * the handler; its success goes to the request's own listener.
     */
    private final class Attempt extends AdLoadListener {

        boolean isWanted() {
            return attempt == this && !AdSpaceUtils.isDisabled(tracker);
        }

        @Override
        public void onAdError(final AdNetwork network, ViewGroup adWrapper, final String errorMessage) {
            if (attempt != this) return;
            if (!TextUtils.isEmpty(getPlacementId())) backoff.recordFailure(network, getPlacementId());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (attempt != Attempt.this) return;
                    lastNetwork = network;
                    lastMessage = errorMessage;
                    loadNext();
                }
            });
        }

        @Override
        public void onAdShown(AdNetwork network) {
            AdLoadListener listener = request != null ? request.getListener() : null;
            if (attempt == this && listener != null) listener.onAdShown(network);
        }

        @Override
        public void onAdShownIn(AdNetwork network, ViewGroup adWrapper, Object adView) {
            AdLoadListener listener = request != null ? request.getListener() : null;
            if (attempt == this && listener != null) listener.onAdShownIn(network, adWrapper, adView);
        }
    }
}
