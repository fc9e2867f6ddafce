package device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the app's tests: the catalog stand-in, the device providers and the media
 * framework, and a way to let background work (network, disk) finish while the main looper runs.
 */
public final class TestHost {

    private TestHost() {
    }

    /** Call first in each test's @Before. */
    public static void setUp() throws Exception {
        // Robolectric keeps the app's statics between tests: the favourites helper would still be
        // bound to the previous test's application and database.
        java.lang.reflect.Field favorites = unnamed.FavoriteDatabase.class.getDeclaredField("instance");
        favorites.setAccessible(true);
        favorites.set(null, null);
        catalog.CatalogServer.start();
        DeviceProviders.register();
        // Every data source plays as a 10 s sound, ready after 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 100));
    }

    /** Runs the main looper in real time until done holds, for up to about 20 s. */
    public static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
