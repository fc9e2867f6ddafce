/*
 * Holds the ad networks in waterfall order. Until a remote config names them (key "networks", a
 * comma separated list of AdNetwork names), the default order is used.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdNetworkManager {

    private static final List<AdNetwork> DEFAULT_NETWORKS = Collections.unmodifiableList(Arrays.asList(
            AdNetwork.ADM, AdNetwork.DFP, AdNetwork.FAN, AdNetwork.MAD, AdNetwork.UNITY));

    private static AdNetworkManager instance;

    private volatile List<AdNetwork> networks;

    public static synchronized AdNetworkManager getInstance() {
        if (instance == null) {
            instance = new AdNetworkManager();
        }
        return instance;
    }

    public List<AdNetwork> getNetworks(Context context) {
        List<AdNetwork> configured = networks;
        return configured != null ? configured : DEFAULT_NETWORKS;
    }

    /**
     * Takes the network order from a loaded config. Unknown names are skipped; a config without a
     * usable list keeps the current order.
     */
    void applyConfig(ParamStore config) {
        String value = config != null ? config.getString("networks", null) : null;
        if (value == null) return;
        List<AdNetwork> list = new ArrayList<>();
        for (String name : value.split(",")) {
            try {
                AdNetwork network = AdNetwork.valueOf(name.trim().toUpperCase());
                if (AdNetwork.isAvailable(network) && !list.contains(network)) list.add(network);
            } catch (Throwable ignored) {
            }
        }
        if (!list.isEmpty()) {
            networks = Collections.unmodifiableList(list);
        }
    }
}
