/*
 * Per-request receiver of ad outcomes that carries a settable placement id. Subclasses must
 * implement onAdError, which takes a network, the wrapper and an error message; the success
 * callbacks default to no-ops.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class AdLoadListener {

    private String placementId = "";

    public final void setPlacementId(final String placementId) {
        this.placementId = placementId;
    }

    public final String getPlacementId() {
        return placementId;
    }

    public abstract void onAdError(final AdNetwork network, final ViewGroup adWrapper, final String errorMessage);

    /**
     * Invoked when the ads loaded successfully
     * @param network   The ad network that loaded.
     */
    public void onAdShown(AdNetwork network) {
    }

    /**
     * Invoked when the ads loaded successfully
     * @param network   The ad network that loaded.
     * @param adWrapper The wrap ad container
     * @param adView    The ad object
     */
    public void onAdShownIn(AdNetwork network, ViewGroup adWrapper, Object adView) {
    }
}
