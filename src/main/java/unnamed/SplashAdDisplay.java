/*
 * The display of the splash screen: its full-screen ad is the splash ad, loaded from the splash
 * networks when the splash starts (AdActivityBase.startSplash), not when the display is attached.
 * Banners use the network manager's list.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

public class SplashAdDisplay extends AdDisplay {

    private List<AdNetwork> splashNetworks;

    public SplashAdDisplay(Activity activity) {
        super(activity);
    }

    @Override
    public void attach(Activity activity, boolean preload, List<AdNetwork> networks) {
        if (networks != null) splashNetworks = networks;
        super.attach(activity, false, networks);
    }

    @Override
    public boolean preload(Activity activity, List<AdNetwork> networks) {
        if (networks != null) splashNetworks = networks;
        return super.preload(activity, networks);
    }

    @Override
    protected List<AdNetwork> getNetworks(boolean fullScreen) {
        return fullScreen && splashNetworks != null ? splashNetworks : AdNetworkManager.getInstance().getNetworks(activity);
    }
}
