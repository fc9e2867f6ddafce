package unnamed;

import android.os.Bundle;

/**
 * All lifecycle methods that must be manually handled
 * by the child ads.
 */
public interface AdLifecycleHandler {

    /**
     * Save common data to {@link Bundle}
     */
    void saveState(Bundle state);

    /**
     * Get the saved data property that must be restored
     */
    void restoreState(Bundle state);

    /**
     * Called when the host fragment is resumed
     */
    void onResume();

    /**
     * Called when the host fragment is paused
     */
    void onPause();

    /**
     * Called when the host fragment is destroyed
     */
    void onDestroy();
}
