/*
 * Fragment that borrows or creates an AdDisplay and drives it from its own lifecycle. In onCreate
 * it takes the AdDisplay of a host AdActivity if there is one; otherwise it builds and starts a
 * DefaultAdDisplay. Resume, pause, destroy and state saving are then passed to that controller,
 * together with sharedController and the containers map, and to an optional AdLifecycleHandler.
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
    private boolean sharedController = true;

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
        final boolean hasActivity = activity != null;

        // Use the controller of the host AdActivity if there is one
        if (hasActivity && activity instanceof AdActivity) {
            adController = ((AdActivity) activity).getAdDisplay();
        }

        // Otherwise create a new controller
        if (adController == null && hasActivity) {
            createAdController();
        }
    }

    /**
     * Overridable hook; this version also sets sharedController to false, so later controller calls
     * receive false.
     */
    protected void createAdController() {
        // no controller, create a new default controller
        adController = new DefaultAdDisplay(activity);

        // Call start lifecycle when controller is created
        adController.attach(activity, true, null);

        // Update the shared controller state
        sharedController = false;
    }

    @Override
    public void onResume() {
        // Resume ad controllers
        if (adController != null) {
            // The controller is resumed before the optional handler and before super.onResume.
            adController.onResume(sharedController, containers);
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
            adController.onPause(sharedController, containers);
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
            adController.onDestroy(sharedController, containers);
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
            adController.onSaveInstanceState(sharedController, outState);
        }
        if (hasLifecycleCallback && lifecycleCallback != null) {
            lifecycleCallback.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (adController != null) {
            adController.onRestoreInstanceState(sharedController, savedInstanceState);
        }
        if (hasLifecycleCallback && lifecycleCallback != null) {
            lifecycleCallback.restoreState(savedInstanceState);
        }
        super.onViewStateRestored(savedInstanceState);
    }
}
