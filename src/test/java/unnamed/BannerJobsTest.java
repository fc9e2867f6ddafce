package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.WaterfallTest.texts;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appsupport.madnetwork.recycler.AdRecyclerView;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.madnetwork.widget.NativeAdView;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.activity.DownloadedActivity;
import com.daldeza.mp3ringtones.activity.MainActivity;
import com.daldeza.mp3ringtones.activity.RingtoneActivity;
import com.daldeza.mp3ringtones.activity.SearchActivity;
import com.daldeza.mp3ringtones.activity.SongActivity;
import com.daldeza.mp3ringtones.model.SongModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import device.TestHost;

/** The ad slots of the screens: bottom banner, the song screen's native slot, house ads. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobsTest {

    private static final Intent SONG_LIST = new Intent().putExtra("extra_action_id", 1007);

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @After
    public void restoreNetworks() {
        AdNetworkManager.getInstance().applyConfig(new ParamStore("{\"networks\":\"ADM,DFP,FAN,MAD,UNITY\"}"));
        // The full-screen ad of the house-ad run fails (Unity has no native); later tests start clean.
        new FailureBackoff().removePoint(AdNetwork.NONE, AdDisplay.FULL_SCREEN_SPACE);
    }

    @Test
    public void everyScreenShowsTheBottomBanner() {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bell");
        Class<?>[] screens = {MainActivity.class, SongActivity.class, SearchActivity.class, DownloadedActivity.class};
        Intent[] intents = {null, SONG_LIST, search, null};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(Arrays.asList("AdMob test ad"), banner(screens[i], intents[i]));
        }
        // A size stored for the space (as FlexAdActivity reads it) replaces the screen's own.
        PrefsUtil.writeString(org.robolectric.RuntimeEnvironment.getApplication(), "AD_SPACE_BOTTOM_ADM", "NATIVE_MEDIUM");
        assertEquals(Arrays.asList("Google native test ad"), banner(SongActivity.class, SONG_LIST));
    }

    @Test
    public void songScreenShowsALargeNativeAd() {
        Activity activity = open(RingtoneActivity.class, new Intent().putExtra("data", new SongModel(1, "Morning bell", 0)));
        ViewGroup slot = activity.findViewById(R.id.parent_ad_view);
        TestHost.waitFor(() -> slot.getChildCount() > 0);
        TextView ad = (TextView) slot.getChildAt(0);
        assertEquals("Google native test ad", ad.getText().toString());
        assertEquals((int) (400 * activity.getResources().getDisplayMetrics().density), ad.getMinHeight());
    }

    @Test
    public void houseAdsFailAtTheHiddenServerAndShowOnlyFromTheCache() {
        AdNetworkManager.getInstance().applyConfig(new ParamStore("{\"networks\":\"MAD,UNITY\"}"));
        FrameAdLayout home = open(MainActivity.class, null).findViewById(R.id.parent_ad_view);
        TestHost.waitFor(() -> home.getMonetizeView().getChildCount() > 0);
        assertEquals(Arrays.asList("Unity Ads test ad"), texts(home.getMonetizeView()));
        assertEquals(0, ((ViewGroup) home.getTemplateView()).getChildCount());

        // The list as an earlier answer of the house-ad server would have left it in the cache.
        JsonCache.writeCache(org.robolectric.RuntimeEnvironment.getApplication(),
                "{\"status\":1,\"data\":[{\"title\":\"House app\",\"body\":\"Try it\"}]}",
                UrlBuilder.buildPrimarySignedUrl());
        Activity screen = open(SongActivity.class, SONG_LIST);
        FrameAdLayout next = screen.findViewById(R.id.parent_ad_view);
        ViewGroup template = (ViewGroup) next.getTemplateView();
        AdRecyclerView list = new AdRecyclerView(screen);
        ((ViewGroup) screen.findViewById(R.id.root_view)).addView(list);
        list.loadAds();
        TestHost.waitFor(() -> next.getMonetizeView().getChildCount() > 0 && template.getChildCount() > 0
                && list.getAdapter().getItemCount() > 0);
        assertTrue(next.getMonetizeView().getChildAt(0) instanceof NativeAdView);
        assertTrue(texts(next.getMonetizeView()).contains("House app"));
        assertTrue(texts(template).contains("House app"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static Activity open(Class<?> screen, Intent intent) {
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }

    private static java.util.List<String> banner(Class<?> screen, Intent intent) {
        FrameAdLayout slot = open(screen, intent).findViewById(R.id.parent_ad_view);
        TestHost.waitFor(() -> slot.getMonetizeView().getChildCount() > 0);
        return texts(slot.getMonetizeView());
    }
}
