package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appsupport.internal.ads.app.NativeAdRecyclerActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.activity.MainActivity;
import com.daldeza.mp3ringtones.activity.SplashActivity;
import com.facebook.ads.AudienceNetworkAds;
import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import device.TestHost;

/** The ad layer's jobs (issue #4: 1, 2, 5, 7, 8), run through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AdLayerJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String admNativeUnitId, fanNativePlacementId;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        admNativeUnitId = AdConfig.admNativeUnitId;
        fanNativePlacementId = AdConfig.fanNativePlacementId;
    }

    @After
    public void tearDown() {
        AdConfig.admNativeUnitId = admNativeUnitId;
        AdConfig.fanNativePlacementId = fanNativePlacementId;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding: a JSON file is no image
    public void appStartInitialisesNetworksAndLaterClearsHouseAdImages() throws Exception {
        File dir = StorageUtils.getStorageDir(app);
        File image = new File(dir, "house-ad-image");
        File list = new File(dir, "list.json");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        try (FileOutputStream out = new FileOutputStream(list)) {
            out.write("{\"status\":1}".getBytes("UTF-8"));
        }
        idle(100);
        assertTrue(AudienceNetworkAds.isInitialized(app));
        assertTrue(UnityAds.isInitialized());
        idle(10 * 60 * 1000);
        assertTrue(TestHost.waitFor(() -> !image.exists()));
        assertTrue(list.exists());
    }

    @Test
    public void splashShowsItsAdOnceThenOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(TestHost.waitFor(() -> PrefsUtil.getBoolean(app, "SPLASH_AD", false)));
        assertNull(shadowOf(splash).getNextStartedActivity());
        showing().onBackPressed();
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // SPLASH_AD reads back as remembered: the next start goes straight on.
        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeBackShowsInterstitialThenGoesOnToRateDialog() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(TestHost.waitFor(home::isAdLoaded));
        home.onBackPressed();
        assertTrue(TestHost.waitFor(() -> showing() != null && !(showing() instanceof AlertDialog)
                && home.isAdCurrentlyShown()));
        showing().onBackPressed();
        idle(100);
        assertTrue(showing() instanceof AlertDialog);
        assertFalse(home.isFinishing());
    }

    @Test
    public void nativeBatchWalksTheDefaultNetworksAsNoRemoteConfigArrives() {
        assertNull(ConfigLoader.loadConfig(app, true));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] outcome = new String[1];
        NativeAdRecyclerActivity.Callback callback = new NativeAdRecyclerActivity.Callback() {
            @Override
            public void onLoaded() {
                outcome[0] = "loaded";
            }

            @Override
            public void onFailed(String message) {
                outcome[0] = message;
            }
        };
        AdConfig.admNativeUnitId = "";
        home.loadNativeAds(home.getAdDisplay(), 3, null, callback);
        assertTrue(TestHost.waitFor(() -> "loaded".equals(outcome[0])));

        AdConfig.fanNativePlacementId = "";
        outcome[0] = null;
        home.loadNativeAds(home.getAdDisplay(), 3, null, callback);
        assertTrue(TestHost.waitFor(() -> outcome[0] != null));
        assertEquals("UNITY: not supported", outcome[0]);
    }

    @Test
    public void premiumSetByTestCodeKeepsEveryAdAway() {
        app.getSharedPreferences("ap_ads_preferences", 0).edit().putBoolean("key_ad_premium", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        FrameAdLayout slot = home.findViewById(R.id.parent_ad_view);
        assertEquals(View.GONE, slot.getMonetizeView().getVisibility());
        assertFalse(home.isAdLoaded());
        home.onBackPressed();
        assertTrue(showing() instanceof AlertDialog);
    }
}
