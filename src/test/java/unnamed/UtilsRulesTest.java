package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldeza.mp3ringtones.model.SongModel;

import device.TestHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The rules of the utilities that the app's jobs rest on, through the classes as the app joins
 * them: favourites (RingtoneActivity, Favourites tab), the JSON cache of the song lists
 * (SongsTabView against the catalog stand-in), the network check, the permission "asked before"
 * memory (PermissionActivity), the paging footer of the lists, the song screen's loading
 * dialog, and the hidden string tables.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- favourites (FavoriteDatabase)

    private static SongModel song(long id, String name) {
        SongModel song = new SongModel(id, name, 10, 20);
        song.setFilePath("http://ringtone.catalog.test:8765/files/" + id + ".mp3");
        return song;
    }

    private static List<String> names(Object songs) {
        List<String> names = new ArrayList<>();
        for (Object song : (List<?>) songs) {
            names.add(((SongModel) song).getName());
        }
        return names;
    }

    @Test
    public void favouritesListNewestFirstAndReAddMovesToTop() throws Exception {
        FavoriteDatabase db = FavoriteDatabase.getInstance(app);
        db.addFavorite(song(101, "Morning Bell"));
        Thread.sleep(5);
        db.addFavorite(song(102, "Soft Marimba"));
        assertEquals(List.of("Soft Marimba", "Morning Bell"), names(db.getFavorites()));

        Thread.sleep(5);
        db.addFavorite(song(101, "Morning Bell"));
        ArrayList<SongModel> favourites = db.getFavorites();
        assertEquals(List.of("Morning Bell", "Soft Marimba"), names(favourites));
        SongModel first = favourites.get(0);
        assertEquals(101, first.getId());
        assertEquals(20, first.getCount());
        assertEquals(10, first.getDownloadCount());
        assertTrue(first.isFavorite());
    }

    @Test
    public void removeFavoriteDeletesOnlyAKnownId() {
        FavoriteDatabase db = FavoriteDatabase.getInstance(app);
        db.addFavorite(song(101, "Morning Bell"));
        db.addFavorite(song(102, "Soft Marimba"));

        assertFalse(db.removeFavorite(999));
        assertTrue(db.removeFavorite(101));
        assertNull(db.getFavorite(101));
        assertEquals(List.of("Soft Marimba"), names(db.getFavorites()));
    }

    @Test
    public void favouriteTitleWithQuoteReadsBackUnchanged() {
        FavoriteDatabase db = FavoriteDatabase.getInstance(app);
        db.addFavorite(song(105, "Don't Stop 'Til"));

        SongModel stored = db.getFavorite(105);
        assertEquals("Don't Stop 'Til", stored.getName());
        assertEquals("http://ringtone.catalog.test:8765/files/105.mp3", stored.getFilePath());
    }

    @Test
    public void favouritesOpenOverANewerSchemaFromALaterVersion() {
        SQLiteDatabase newer = app.openOrCreateDatabase("a_ringtone.db", Context.MODE_PRIVATE, null);
        newer.setVersion(4);
        newer.close();

        FavoriteDatabase db = FavoriteDatabase.getInstance(app);
        db.addFavorite(song(101, "Morning Bell"));
        assertEquals(List.of("Morning Bell"), names(db.getFavorites()));
    }

    // ---- song screen's loading dialog (AutoDismissDialog, under LoadingDialog)

    @Test
    public void dialogShownAgainStillClosesItselfAndCallsBack() {
        AutoDismissDialog dialog = new AutoDismissDialog(Robolectric.setupActivity(Activity.class));
        List<AutoDismissDialog> closed = new ArrayList<>();
        dialog.setDismissCallback(closed::add);
        dialog.show();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        dialog.setDismissCallback(closed::add);
        dialog.setAutoDismissDelay(1000);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertEquals(2, closed.size());
    }

    // ---- JSON cache (CachedJsonLoader through SongListLoader, keyed as SongsTabView keys it)

    private final String newSongs = ApiUrlBuilder.categorySongsUrl("49", 1, 100, 1);
    private final String iphoneSongs = ApiUrlBuilder.categorySongsUrl("35", 1, 100, 1);
    private final String cacheName = StringUtils.cacheKey(newSongs);

    private Object load(String url) {
        return new SongListLoader(app, cacheName).load(url);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void requestTtlKeepsAFreshCacheAndRefetchesOnceExpired() {
        // Written where the ad layer writes it, read by the loader (key_request_ttl).
        assertTrue(RequestTtlStore.setTtl(app, 60_000));
        List<String> cached = names(load(newSongs));
        assertEquals(List.of("Ocean Waves", "Digital Beep", "Morning Bell"), cached);
        assertTrue(new File(app.getCacheDir(), cacheName).isFile());

        assertEquals(cached, names(load(iphoneSongs)));

        RequestTtlStore.setTtl(app, 0);
        assertEquals(List.of("Digital Beep", "Morning Bell", "Retro Phone", "Soft Marimba"),
                names(load(iphoneSongs)));
    }

    @Test
    public void offlineLoadReadsTheCacheWithoutFetching() {
        List<String> cached = names(load(newSongs));
        shadowOf(connectivity()).setActiveNetworkInfo(null);

        assertEquals(cached, names(load(iphoneSongs)));
    }

    @Test
    public void answerWithoutStatusOneKeepsTheCachedCopy() throws Exception {
        List<String> cached = names(load(newSongs));
        File file = new File(app.getCacheDir(), cacheName);
        byte[] saved = Files.readAllBytes(file.toPath());

        // An unknown song answers {"status":0}.
        assertEquals(cached, names(load(ApiUrlBuilder.songUrl(999999))));
        assertEquals(new String(saved, "UTF-8"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    // ---- network check (NetworkChecker, NetworkUtils)

    @Test
    public void networkStillConnectingCountsAsOffline() {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTING));
        assertFalse(NetworkUtils.isOnline(app));
    }

    // ---- permission "asked before" memory (PermissionUtils, as PermissionActivity uses it)

    @Test
    public void refusedPermissionWithoutRationaleSendsToSettings() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertTrue(PermissionUtils.canRequestPermissions(activity, permissions));

        assertFalse(PermissionUtils.allPermissionsGranted(activity, permissions,
                new int[] {PackageManager.PERMISSION_DENIED}));
        assertFalse(PermissionUtils.canRequestPermissions(activity, permissions));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        assertTrue(PermissionUtils.canRequestPermissions(activity, permissions));
    }

    // ---- paging footer (BaseListAdapter / ProgressListAdapter, through the lists' SongAdapter)

    /** A load-more item as SongsTabView adds it: a song entry that binds its own row. */
    static class Footer extends SongModel implements ViewBinder {
        View row;
        int position = -1;

        Footer() {
            super(Long.MAX_VALUE, "", 0);
        }

        @Override
        public void bindView(View v, int position) {
            row = v;
            this.position = position;
        }
    }

    private static SongAdapter<SongModel> adapter(Activity activity) {
        ArrayList<SongModel> songs = new ArrayList<>(List.of(song(101, "Morning Bell"), song(102, "Soft Marimba")));
        return new SongAdapter<>(activity, songs);
    }

    @Test
    public void footerGetsTheLoadingRowAndBindsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SongAdapter<SongModel> adapter = adapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        Footer footer = new Footer();
        adapter.addItem(footer, true);
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
        assertSame(holder.itemView, footer.row);
        assertEquals(2, footer.position);
        assertTrue(((ViewGroup) holder.itemView).getChildAt(0) instanceof ProgressBar);
        assertNotEquals(adapter.getItemViewType(2), adapter.getItemViewType(1));
    }

    @Test
    public void removeLastTakesOnlyTheFooter() {
        SongAdapter<SongModel> adapter = adapter(Robolectric.setupActivity(Activity.class));
        Footer footer = new Footer();
        adapter.addItem(footer, true);

        assertSame(footer, adapter.removeLast());
        assertNull(adapter.removeLast());
        assertEquals(List.of("Morning Bell", "Soft Marimba"), names(adapter.getItems()));
    }

    // ---- hidden string tables: they load with empty entries, and the jobs on them fall back

    @Test
    public void hiddenTablesLoadAndCacheNamesFallBackToStableKeys() throws Exception {
        for (String name : new String[] {"StringUtils", "PackageUtils", "StorageUtils",
                "StrictModeCompat", "ConfigLoader", "StringSlots", "ParamStore"}) {
            Class.forName("unnamed." + name, true, getClass().getClassLoader());
        }
        String key = StringUtils.cacheKey(newSongs);
        assertEquals(key, StringUtils.cacheKey(ApiUrlBuilder.categorySongsUrl("49", 1, 100, 1)));
        assertNotEquals(key, StringUtils.cacheKey(iphoneSongs));
        assertTrue(new File(app.getCacheDir(), key).createNewFile());
    }

    @Test
    public void adImageCacheCleanerRunsWithoutTheHiddenStorageState() throws Exception {
        // CacheCleaner (started 10 min after launch) deletes the house-ad images lying in
        // StorageUtils.getStorageDir, whose external-storage test needs a hidden state name.
        File image = new File(app.getCacheDir(), StringUtils.toFileName("http://ads.test/a.png"));
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);

        CacheCleaner.clear(app, 0);
        assertTrue(TestHost.waitFor(() -> !image.exists()));
    }
}
