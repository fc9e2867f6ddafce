/*
 * Fragment whose controller hook creates a DefaultAdDisplay for the stored activity and starts it
 * at once.
 */
package unnamed;

public class DefaultAdHostFragment extends AdHostFragment {

    @Override
    protected void createAdController() {
        // no controller, create a new default controller
        adController = new DefaultAdDisplay(activity);

        // Call start lifecycle when controller is created
        adController.attach(activity, true, null);
    }
}
