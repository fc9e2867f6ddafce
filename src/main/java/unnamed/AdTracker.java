/*
 * One ad load's companion: the ad space it is for, whether the ad is full screen, and the receiver
 * the network loaders report to (through AdErrorLogger with getListener()). The display that made
 * it releases it when its screen goes; a released or otherwise disabled load is not shown.
 */
package unnamed;

import android.content.Context;

public class AdTracker {

    private final Context context;
    private final String adSpaceId;
    private final boolean fullScreen;
    private volatile AdLoadListener listener;
    private volatile boolean released;

    public AdTracker(Context context, String adSpaceId, boolean fullScreen) {
        this.context = context;
        this.adSpaceId = adSpaceId;
        this.fullScreen = fullScreen;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public AdLoadListener getListener() {
        return listener;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    void release() {
        released = true;
    }

    /**
     * Disabled once released, while its screen is finishing or gone, or when ads are blocked
     * (limit, release flag, premium).
     */
    public boolean isDisabled() {
        return released || ActivityStateUtils.isFinishingOrDestroyed(context) || ActivityStateUtils.isAdBlocked(context);
    }
}
