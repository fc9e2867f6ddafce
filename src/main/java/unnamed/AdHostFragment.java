/*
 * Fragment that borrows or creates an AdDisplay and drives it from its own lifecycle. In onCreate
 * it takes the AdDisplay of a host AdActivity if there is one; otherwise it builds and starts a
 * DefaultAdDisplay. Resume, pause, destroy and state saving are then passed to that controller,
 * together with firstRun and the containers map, and to an optional AdLifecycleHandler.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appsupport.internal.ads.app.AdActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Fragment that forwards its lifecycle callbacks to the ad controller.</p>
 */
public class AdHostFragment extends Fragment {

    protected FragmentActivity activity;
    /**
     * Passed unchanged to the controller on resume, pause and destroy; nothing in this class adds
     * entries.
     */
    private final Map<String, ViewGroup> containers = new ConcurrentHashMap<>();

    private final Handler handler = new Handler();
    /**
     * Stays true when the controller came from the host AdActivity and becomes false once this
     * fragment creates and starts its own; it is passed to every controller call.
     */
    private boolean firstRun = true;

    AdDisplay adController;
    private AdLifecycleHandler lifecycleCallback;
    private boolean hasLifecycleCallback;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Store the host activity
        activity = getActivity();
        // A null activity leaves adController null, so every later lifecycle method skips the
        // controller.
        final boolean notDestroyed = activity != null;

        // Use the controller of the host AdActivity if there is one
        if (notDestroyed && activity instanceof AdActivity) {
            adController = ((AdActivity) activity).getAdDisplay();
        }

        // Otherwise create a new controller
        if (adController == null && notDestroyed) {
            createAdController();
        }
    }

    /**
     * Overridable hook; this version also sets firstRun to false, so later controller calls
     * receive false.
     */
    protected void createAdController() {
        // no controller, create a new default controller
        adController = new DefaultAdDisplay(activity);

        // Call start lifecycle when controller is created
        adController.attach(activity, true, null);

        // Update the first run state
        firstRun = false;
    }

    @Override
    public void onResume() {
        // Resume ad controllers
        if (adController != null) {
            // The controller is resumed before the optional handler and before super.onResume.
            adController.onResume(firstRun, containers);
        }

        if (hasLifecycleCallback && lifecycleCallback != null) {
            lifecycleCallback.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pause ad controllers
        if (adController != null) {
            adController.onPause(firstRun, containers);
        }

        if (hasLifecycleCallback && lifecycleCallback != null) {
            lifecycleCallback.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Destroy ad controllers
        if (adController != null) {
            adController.onDestroy(firstRun, containers);
        }

        if (hasLifecycleCallback && lifecycleCallback != null) {
            lifecycleCallback.onDestroy();
            // Released after its onDestroy, so the fragment no longer holds the handler.
            lifecycleCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (adController != null) {
            // The controller writes into the outgoing bundle before the optional handler and
            // before super.
            adController.onSaveInstanceState(firstRun, outState);
        }
        if (hasLifecycleCallback && lifecycleCallback != null) {
            lifecycleCallback.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (adController != null) {
            adController.onRestoreInstanceState(firstRun, savedInstanceState);
        }
        if (hasLifecycleCallback && lifecycleCallback != null) {
            lifecycleCallback.restoreState(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }
}
