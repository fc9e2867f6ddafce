/*
 * Checks the ad gating rules through real screens under Robolectric: a position's per-day ask
 * count stored in the ap_ads_tracking preferences, the interstitial interval in AdConfig, and the
 * failure back-off kept by FailureBackoff. setUp resets the host, clears the full-screen back-off
 * point and snapshots every public static field of AdConfig. tearDown writes those fields back, so
 * a test may change AdConfig freely. Background loading is awaited with TestHost.waitFor, and
 * plain looper time is advanced with idle().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.daldeza.mp3ringtones.activity.MainActivity;
import com.daldeza.mp3ringtones.activity.SongActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import device.TestHost;

/** The rules that decide whether an ad loads or shows: daily caps, the interval, failure back-off. */
@RunWith(RobolectricTestRunner.class)
public class AdGatingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Values of AdConfig's public statics before each test, keyed by field, for tearDown to
     * restore.
     */
    private final Map<Field, Object> savedConfig = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // A back-off point left by an earlier test would hold back full-screen loads here.
        new FailureBackoff().removePoint(AdNetwork.NONE, AdDisplay.FULL_SCREEN_SPACE);
        // getFields returns only public fields; only statics are kept, since they are read with a
        // null instance.
        for (Field field : AdConfig.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) savedConfig.put(field, field.get(null));
        }
    }

    @After
    public void tearDown() throws Exception {
        for (Map.Entry<Field, Object> entry : savedConfig.entrySet()) entry.getKey().set(null, entry.getValue());
    }

    /**
     * Advances the main looper by ms without sleeping, unlike TestHost.waitFor.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void capsCountAsksPerDayAndSpaceInterstitials() {
        // A position says yes on every n-th ask of the day; asks of an earlier day do not count.
        app.getSharedPreferences("ap_ads_tracking", Context.MODE_PRIVATE).edit()
                .putInt("ad_position_77_num_imps", 2)
                .putLong("ad_position_77_time_imps", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With n = 3, counting the stale 2 would make this the 3rd ask and say yes; the new day
        // makes it the 1st, so no.
        assertFalse(home.isAdReady(77, 3));

        // Once an interstitial has shown, back on the song screen within the interval shows none.
        Intent intent = new Intent().putExtra("extra_action_id", 1007).putExtra("extra_title", "t");
        SongActivity songs = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
        // The interstitial must be loaded before showAdInterstitial can show it.
        assertTrue(TestHost.waitFor(songs::isAdLoaded));
        songs.showAdInterstitial(null);
        assertTrue(TestHost.waitFor(songs::isAdCurrentlyShown));
        ShadowDialog.getLatestDialog().dismiss();
        // A new ad loads after the dismissal, so the missing ad on back is due to the interval,
        // not to an ad that was never loaded.
        assertTrue(TestHost.waitFor(songs::isAdLoaded));
        songs.onBackPressed();
        assertTrue(songs.isFinishing());
        assertFalse(songs.isAdCurrentlyShown());

        // With no interval left, the same back press shows the ad first.
        AdConfig.INTERSTITIAL_DELAY = 0;
        SongActivity again = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
        assertTrue(TestHost.waitFor(again::isAdLoaded));
        again.onBackPressed();
        assertTrue(TestHost.waitFor(again::isAdCurrentlyShown));
        // While the ad shows, the screen stays open instead of finishing.
        assertFalse(again.isFinishing());
    }

    @Test
    public void failedBannerSpaceWaitsBeforeLoadingAgain() {
        // Saved so that one id can be put back after the failure.
        String admBanner = AdConfig.bannerPlacement;
        // With every banner id empty, no network can fill, and the reported error comes from
        // UNITY.
        AdConfig.bannerPlacement = "";
        AdConfig.dfpBannerUnitId = "";
        AdConfig.fanBannerPlacementId = "";
        AdConfig.unityBannerPlacementId = "";
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout banner = new FrameLayout(home);
        banner.setId(View.generateViewId());
        // An array cell, so the anonymous listener can write the outcome.
        String[] failure = new String[1];
        BannerRequest.Builder request = new BannerRequest.Builder() // the bottom banner's sizes
                .setAdmSize(BannerRequest.AdmSize.SMART_BANNER).setFanSize(BannerRequest.FanSize.BANNER_HEIGHT_50)
                .setUnitySize(BannerRequest.UnitySize.BANNER).setMadSize(BannerRequest.MadSize.BANNER)
                .setListener(new AdLoadListener() {
                    @Override
                    public void onAdError(AdNetwork network, ViewGroup adWrapper, String errorMessage) {
                        failure[0] = network + ": " + errorMessage;
                    }
                });
        home.loadAdIntoGroup(banner, "AD_SPACE_TEST", request);
        assertTrue(TestHost.waitFor(() -> failure[0] != null));
        assertTrue(failure[0], failure[0].startsWith("UNITY"));
        // A failed space hides its container.
        assertEquals(View.GONE, banner.getVisibility());

        // Right after the failure, with an id back, the space still waits: no network is asked.
        AdConfig.bannerPlacement = admBanner;
        failure[0] = null;
        home.loadAdIntoGroup(banner, "AD_SPACE_TEST", request);
        // The second error is read with no looper time in between, so it arrives during the call
        // itself, from network NONE with a message about waiting.
        assertTrue(failure[0], failure[0].startsWith("NONE") && failure[0].contains("waits"));
        idle(1000);
        // Even after a second of looper time, nothing is added to the banner.
        assertEquals(0, banner.getChildCount());
    }
}
