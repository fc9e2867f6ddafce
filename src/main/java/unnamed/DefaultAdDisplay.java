/*
 * The display of an ordinary screen: banners and the full-screen ad both come from the network
 * manager's list, and the full-screen ad is loaded as soon as the screen attaches it.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

public class DefaultAdDisplay extends AdDisplay {

    public DefaultAdDisplay(Activity activity) {
        super(activity);
    }

    @Override
    protected List<AdNetwork> getNetworks(boolean fullScreen) {
        return AdNetworkManager.getInstance().getNetworks(activity);
    }
}
