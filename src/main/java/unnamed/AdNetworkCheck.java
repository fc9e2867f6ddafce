/*
 * Checks on ad ids and networks, and the one-time load of the remote ad config. The config address
 * is a hidden string of ConfigLoader; without it no config arrives and the defaults stay.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class AdNetworkCheck {

    private static boolean prepared;

    /**
     * Loads the remote ad config once per process, off the main thread, and hands it to the
     * network manager.
     */
    public static synchronized void prepare(Context context) {
        if (prepared) return;
        prepared = true;
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject config = ConfigLoader.loadConfig(appContext, true);
                    if (config != null) {
                        AdNetworkManager.getInstance().applyConfig(new ParamStore(config.toString()));
                    }
                } catch (Throwable throwable) {
                    if (AdLogger.isLogEnabled()) AdLogger.logError("AdNetworkCheck: " + throwable.getMessage());
                }
            }
        }, "ad-config").start();
    }

    /**
     * An id is used when it is configured: not null and not blank.
     */
    public static boolean isUsed(String adId) {
        return adId != null && adId.trim().length() > 0;
    }

    /**
     * A real network that the manager's list holds.
     */
    public static boolean isSupported(AdNetwork network) {
        return AdNetwork.isAvailable(network) && AdNetworkManager.getInstance().getNetworks(null).contains(network);
    }
}
