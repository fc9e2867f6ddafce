package unnamed;

/**
 * <p>This will dispatched when the ads loaded.</p>
 *
 */
public class AdViewListener {

    /**
     * Called when the ad has been loaded successfully.
     * @param network   The ad network that has been load.
     */
    public void onAdShown(final AdNetwork network) {
    }

    /**
     * Called when the ad loading has been failed.
     * @param network       The ad network that has been load.
     * @param errorMessage  The error message.
     */
    public void onAdError(final AdNetwork network, final String errorMessage) {
    }
}
