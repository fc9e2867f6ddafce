/*
 * Runs the ad layer end to end through the app's screens under Robolectric. It covers network
 * initialisation and house-ad image cleanup at start, the splash ad, the interstitial gate on song
 * taps, the native batch fallback across networks, and the premium flag. Ad state is process-wide,
 * so setUp and tearDown reset the impression count of ad_position_10 and the full-screen failure
 * back-off. tearDown also puts back the three AdConfig ids saved when the test instance was built.
 * The helpers find the showing dialog and the "test ad" text in it; looper time is advanced with
 * idle() or awaited with TestHost.waitFor.
 */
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appsupport.internal.ads.app.NativeAdRecyclerActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.activity.MainActivity;
import com.daldeza.mp3ringtones.activity.RingtoneActivity;
import com.daldeza.mp3ringtones.activity.SongActivity;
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
import java.util.ArrayList;

import javax.imageio.ImageIO;

import device.TestHost;

/** The ad layer's jobs, run through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AdLayerJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh instance for each test, and tearDown restores these fields, so the
     * values captured here are the unchanged ones.
     */
    private final String admNativeUnitId = AdConfig.admNativeUnitId;
    private final String nativeLargePlacement = AdConfig.nativeLargePlacement;
    private final String fanNativePlacementId = AdConfig.fanNativePlacementId;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // Counts and waits are process-wide: start from a fresh day with no failed full-screen load.
        AdTrackingStore.getInstance().saveImpressions(app, "ad_position_10", 0);
        new FailureBackoff().removePoint(AdNetwork.NONE, AdDisplay.FULL_SCREEN_SPACE);
    }

    @After
    public void tearDown() {
        AdConfig.admNativeUnitId = admNativeUnitId;
        AdConfig.nativeLargePlacement = nativeLargePlacement;
        AdConfig.fanNativePlacementId = fanNativePlacementId;
        new FailureBackoff().removePoint(AdNetwork.NONE, AdDisplay.FULL_SCREEN_SPACE);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String adText(Dialog dialog) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains "test ad", ignoring case; the
        // first match's full text is returned, or an empty string when there is none.
        dialog.getWindow().getDecorView().findViewsWithText(found, "test ad", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? "" : ((TextView) found.get(0)).getText().toString();
    }

    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding: a JSON file is no image
    public void appStartInitialisesNetworksAndLaterClearsHouseAdImages() throws Exception {
        File dir = StorageUtils.getStorageDir(app);
        File image = new File(dir, "house-ad-image");
        File list = new File(dir, "list.json");
        // A 4x4 PNG that decodes as an image, placed next to list.json, which does not decode as
        // one.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        try (FileOutputStream out = new FileOutputStream(list)) {
            out.write("{\"status\":1}".getBytes("UTF-8"));
        }
        // A short idle is enough for both SDKs to report that they are initialised.
        idle(100);
        assertTrue(AudienceNetworkAds.isInitialized(app));
        assertTrue(UnityAds.isInitialized());
        // Ten minutes of looper time reaches the cleanup; the deletion is awaited with waitFor, so
        // it may finish off the main thread.
        idle(10 * 60 * 1000);
        assertTrue(TestHost.waitFor(() -> !image.exists()));
        assertTrue(list.exists());
    }

    @Test
    public void splashAdComesFromTheSplashNetworksOrTheSplashGoesOn() {
        // ADM has no fill: the splash's own list (ADM, FAN, MAD) gives FAN, where the default
        // list would give DFP.
        AdConfig.nativeLargePlacement = "";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // SPLASH_AD turns true once the splash ad is up.
        assertTrue(TestHost.waitFor(() -> PrefsUtil.getBoolean(app, "SPLASH_AD", false)));
        assertTrue(adText(showing()).startsWith("Audience Network"));
        // Backing out of the ad lets the splash move on to MainActivity.
        showing().onBackPressed();
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // No splash network fills: home opens without an ad, and SPLASH_AD stays unset.
        PrefsUtil.writeString(app, "SPLASH_AD", null);
        AdConfig.fanNativePlacementId = "";
        SplashActivity unfilled = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing to show, the splash starts the next screen by itself.
        assertTrue(TestHost.waitFor(() -> shadowOf(unfilled).peekNextStartedActivity() != null));
        assertFalse(PrefsUtil.getBoolean(app, "SPLASH_AD", false));
    }

    @Test
    public void everyEighthSongTapShowsInterstitialThenOpensTheSong() {
        Intent intent = new Intent().putExtra("extra_action_id", 1007).putExtra("extra_title", "t");
        SongActivity songs = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
        // The list exists once the background load has finished.
        assertTrue(TestHost.waitFor(() -> songs.findViewById(R.id.recycler_listView) != null
                && ((RecyclerView) songs.findViewById(R.id.recycler_listView)).getChildCount() > 0 && songs.isAdLoaded()));
        RecyclerView list = songs.findViewById(R.id.recycler_listView);
        list.getChildAt(0).performClick();
        // At a fresh count, the first tap opens the ringtone screen straight away.
        assertEquals(RingtoneActivity.class.getName(), shadowOf(songs).getNextStartedActivity().getComponent().getClassName());

        // Seven asks are stored for today, so the next tap is the 8th and shows the interstitial.
        AdTrackingStore.getInstance().saveImpressions(app, "ad_position_10", 7);
        list.getChildAt(0).performClick();
        assertTrue(TestHost.waitFor(songs::isAdCurrentlyShown));
        // While the ad shows, the song screen is held back and nothing has started yet.
        assertNull(shadowOf(songs).getNextStartedActivity());
        showing().onBackPressed();
        idle(100);
        // Closing the ad releases the held start of RingtoneActivity.
        assertEquals(RingtoneActivity.class.getName(), shadowOf(songs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nativeBatchWalksTheDefaultNetworksAsNoRemoteConfigArrives() {
        // No remote config is returned here, so the default network order is in use.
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
        // With this id empty, the first network cannot fill and "loaded" must come from a later
        // one.
        AdConfig.admNativeUnitId = "";
        home.loadNativeAds(home.getAdDisplay(), 3, null, callback);
        assertTrue(TestHost.waitFor(() -> "loaded".equals(outcome[0])));
        // A second batch reaches Audience Network again and is answered too.
        outcome[0] = null;
        home.loadNativeAds(home.getAdDisplay(), 3, null, callback);
        assertTrue(TestHost.waitFor(() -> "loaded".equals(outcome[0])));

        AdConfig.fanNativePlacementId = "";
        outcome[0] = null;
        home.loadNativeAds(home.getAdDisplay(), 3, null, callback);
        assertTrue(TestHost.waitFor(() -> outcome[0] != null));
        // With both ids empty, the batch ends at UNITY, which reports native ads as not supported.
        assertEquals("UNITY: not supported", outcome[0]);
        // After every network failed, the next batch starts again from AdMob.
        AdConfig.admNativeUnitId = admNativeUnitId;
        outcome[0] = null;
        home.loadNativeAds(home.getAdDisplay(), 3, null, callback);
        assertTrue(TestHost.waitFor(() -> outcome[0] != null));
        assertEquals("loaded", outcome[0]);
    }

    @Test
    public void premiumSetByTestCodeKeepsEveryAdAway() {
        // The premium key is written straight into ap_ads_preferences.
        app.getSharedPreferences("ap_ads_preferences", 0).edit().putBoolean("key_ad_premium", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Read with no waiting, so the splash starts home at once, without any ad.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives any ad load two seconds of looper time before the checks.
        idle(2000);
        FrameAdLayout slot = home.findViewById(R.id.parent_ad_view);
        assertEquals(View.GONE, slot.getMonetizeView().getVisibility());
        assertFalse(home.isAdLoaded());
        home.onBackPressed();
        // Back on home opens an AlertDialog rather than an ad.
        assertTrue(showing() instanceof AlertDialog);
    }
}
