/*
 * Questions about the ad space of a load, null-safe: no tracker means a plain, enabled space.
 */
package unnamed;

public class AdSpaceUtils {

    public static boolean isFullScreen(AdTracker tracker) {
        return tracker != null && tracker.isFullScreen();
    }

    public static boolean isDisabled(AdTracker tracker) {
        return tracker != null && tracker.isDisabled();
    }
}
