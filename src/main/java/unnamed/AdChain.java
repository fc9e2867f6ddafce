/*
 * Subclasses hear of the chain's end through onAdClosed.
 */
package unnamed;

/**
 * A callback that is never enabled.
 */
public abstract class AdChain extends AdCallback {

    @Override
    public final boolean isEnabled() {
        return false;
    };
}
