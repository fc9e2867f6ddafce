/*
 * Ad event callback where nothing must be implemented. Shown, error, click and close default to
 * no-ops, and isEnabled defaults to true.
 */
package unnamed;

public abstract class AdCallback {

    public void onAdError(final AdNetwork network, final String errorMessage) {
    };

    public void onAdShown(AdNetwork network) {
    }

    public boolean isEnabled() {
        return true;
    }

    public void onAdClicked(final AdNetwork network) {
    }

    public void onAdClosed(final AdNetwork network) {
    };
}
