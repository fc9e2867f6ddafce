/*
 * Declares what an ad component tied to an Android screen must offer: several ways to load through
 * a Context and AdCallback, pause, resume and visibility control, keeping state across a Bundle,
 * and queries for readiness and destruction.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public interface AdLifecycle {

    void loadWithDelay(Context context, AdCallback callback, int delay);

    void pause();

    void resume();

    void setVisible(boolean visible);

    void saveState(Bundle outState);

    boolean isReadyAt(int placementIndex);

    boolean isLoaded();

    boolean isDestroyed();

    void restoreState(Bundle savedInstanceState);

    void loadWithFlag(Context context, AdCallback callback, boolean someFlag);

    void loadAll(Context context, AdCallback callback, List<AdNetwork> networks);

    void attach(Context context);

    void prepareNetworks(Context context, List<AdNetwork> networks);

    void bindView(Context context, AdViewListener listener);
}
