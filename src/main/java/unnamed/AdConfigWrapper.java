/*
 * Wraps a Config that holds an ordered network list, a load listener and a tracker, and exposes
 * them read-only. Config's getters are private, so outside code reaches the list only through
 * getNetworkAt, getNetworkCount and isNetworkEnabled.
 */
package unnamed;

import java.util.List;

public class AdConfigWrapper {

	private final Config config;

	AdConfigWrapper(Config config) {
		this.config = config;
	}

	public AdLoadListener getListener() {
		return config.getListener();
	}

	public AdTracker getTracker() {
		return config.getTracker();
	}

	/**
	 * Returns false when the list is null, when it lacks the network, or when the lookup throws.
	 */
	public boolean isNetworkEnabled(AdNetwork network) {
		try {
			List<AdNetwork> networks = config.getNetworks();
			return networks != null && networks.contains(network);
		} catch (Throwable e) {
			return false;
		}
	}

	public static class Config {

		List<AdNetwork> networks;
		AdLoadListener listener;
		AdTracker tracker;

		private List<AdNetwork> getNetworks() {
			return networks;
		}

		private AdLoadListener getListener() {
			return listener;
		}

		private AdTracker getTracker() {
			return tracker;
		}

		/**
		 * The network at the waterfall position, or null past the end of the list.
		 */
		public AdNetwork getNetworkAt(int index) {
			return networks != null && index >= 0 && index < networks.size() ? networks.get(index) : null;
		}

		public int getNetworkCount() {
			return networks != null ? networks.size() : 0;
		}
	}

	public Config getConfig() {
		return config;
	}
}
