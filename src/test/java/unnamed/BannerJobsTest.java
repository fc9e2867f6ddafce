/*
 * Robolectric tests that open the app's screens and check what their ad slots end up showing: the
 * bottom banner on every screen, a stored size replacing a screen's own, the song screen's large
 * native ad, and house ads that appear only from the cached list. Each test waits with
 * TestHost.waitFor until the slot under test gets a child, then reads its texts. The after step
 * undoes the network list and backoff point that the house-ad test changes. ImageServer serves the
 * house ad's cover on a loopback port, cut off or whole, to show that only a whole download stays
 * in the storage dir.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.WaterfallTest.texts;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appsupport.madnetwork.recycler.AdRecyclerView;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.madnetwork.widget.NativeAdView;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import device.TestHost;

/** The ad slots of the screens: bottom banner, the song screen's native slot, house ads. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobsTest {

    /**
     * Shared intent for SongActivity, so each opening of that screen carries the same
     * extra_action_id.
     */
    private static final Intent SONG_LIST = new Intent().putExtra("extra_action_id", 1007);

    @Before
    public void setUp() throws Exception {
        // Resets the favourites singleton, starts the catalog server and registers the providers
        // before anything in the test touches them.
        TestHost.setUp();
    }

    @After
    public void restoreNetworks() {
        // Runs after every test, passing or failing, so the narrowed MAD,UNITY list of the
        // house-ad test never reaches the next test.
        AdNetworkManager.getInstance().applyConfig(new ParamStore("{\"networks\":\"ADM,DFP,FAN,MAD,UNITY\"}"));
        // The full-screen ad of the house-ad run fails (Unity has no native); later tests start clean.
        new FailureBackoff().removePoint(AdNetwork.NONE, AdDisplay.FULL_SCREEN_SPACE);
    }

    @Test
    public void everyScreenShowsTheBottomBanner() {
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bell");
        Class<?>[] screens = {MainActivity.class, SongActivity.class, SearchActivity.class, DownloadedActivity.class};
        // Paired by index with screens; a null intent lets Robolectric build the screen's default
        // launch intent.
        Intent[] intents = {null, SONG_LIST, search, null};
        for (int i = 0; i < screens.length; i++) {
            assertEquals(Arrays.asList("AdMob test ad"), banner(screens[i], intents[i]));
        }
        // A size stored for the space (as FlexAdActivity reads it) replaces the screen's own.
        PrefsUtil.writeString(org.robolectric.RuntimeEnvironment.getApplication(), "AD_SPACE_BOTTOM_ADM", "NATIVE_MEDIUM");
        // Written after the loop, so the four screens above still use their own size.
        assertEquals(Arrays.asList("Google native test ad"), banner(SongActivity.class, SONG_LIST));
    }

    @Test
    public void songScreenShowsALargeNativeAd() {
        Activity activity = open(RingtoneActivity.class, new Intent().putExtra("data", new SongModel(1, "Morning bell", 0)));
        ViewGroup slot = activity.findViewById(R.id.parent_ad_view);
        TestHost.waitFor(() -> slot.getChildCount() > 0);
        TextView ad = (TextView) slot.getChildAt(0);
        assertEquals("Google native test ad", ad.getText().toString());
        // The minimum height is 400 dp truncated by the int cast, e.g. density 1.5 gives 600 px.
        assertEquals((int) (400 * activity.getResources().getDisplayMetrics().density), ad.getMinHeight());
    }

    @Test
    public void houseAdsFailAtTheHiddenServerAndShowOnlyFromTheCache() throws IOException {
        // With only these two networks the house ad fails first, so the home slot falls back to
        // the next network and the template keeps no child.
        AdNetworkManager.getInstance().applyConfig(new ParamStore("{\"networks\":\"MAD,UNITY\"}"));
        FrameAdLayout home = open(MainActivity.class, null).findViewById(R.id.parent_ad_view);
        TestHost.waitFor(() -> home.getMonetizeView().getChildCount() > 0);
        assertEquals(Arrays.asList("Unity Ads test ad"), texts(home.getMonetizeView()));
        assertEquals(0, ((ViewGroup) home.getTemplateView()).getChildCount());

        // The list as an earlier answer of the house-ad server would have left it in the cache. Its
        // image server first cuts every answer off partway.
        ImageServer images = new ImageServer();
        // Stored under the signed primary URL, the key a cache-only house-ad load reads; its cover
        // points at the local ImageServer.
        JsonCache.writeCache(org.robolectric.RuntimeEnvironment.getApplication(),
                "{\"status\":1,\"data\":[{\"title\":\"House app\",\"body\":\"Try it\",\"cover\":\"" + images.url + "\"}]}",
                UrlBuilder.buildPrimarySignedUrl());
        Activity screen = open(SongActivity.class, SONG_LIST);
        FrameAdLayout slot = screen.findViewById(R.id.parent_ad_view);
        ViewGroup template = (ViewGroup) slot.getTemplateView();
        // Added to the root so the list is attached to the window before loadAds fills its
        // adapter.
        AdRecyclerView list = new AdRecyclerView(screen);
        ((ViewGroup) screen.findViewById(R.id.root_view)).addView(list);
        list.loadAds();
        TestHost.waitFor(() -> slot.getMonetizeView().getChildCount() > 0 && template.getChildCount() > 0
                && list.getAdapter().getItemCount() > 0);
        assertTrue(slot.getMonetizeView().getChildAt(0) instanceof NativeAdView);
        assertTrue(texts(slot.getMonetizeView()).contains("House app"));
        assertTrue(texts(template).contains("House app"));
        // One ad item, matching the single entry in the cached list.
        assertEquals(1, list.getAdapter().getItemCount());

        // The next load stores the whole image once the server answers whole: the cut-off one was
        // not kept as cached. Its new ad starts the swapping, and right then the screen drops the
        // list without a pause: no ad is swapped while it is off the screen, and put back, it
        // swaps again.
        ViewGroup root = screen.findViewById(R.id.root_view);
        // Index 0 counts insertions made while the list is detached, index 1 those made while it
        // is attached.
        int[] swaps = new int[2];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Posted, so the list leaves the root on a later main-looper pass after this
                // change notification ends, with no pause call first.
                list.post(() -> root.removeView(list));
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                swaps[list.isAttachedToWindow() ? 1 : 0]++;
            }
        });
        images.whole = true;
        list.loadAds();
        assertTrue(TestHost.waitFor(() -> list.getParent() == null));
        // The file name comes from the cover URL; a length of 4096 bytes shows the 100-byte
        // cut-off answer was not kept.
        File image = new File(StorageUtils.getStorageDir(screen), StringUtils.toFileName(images.url));
        assertEquals(ImageServer.IMAGE.length, image.length());
        // Thirty seconds of looper time let any scheduled swap run; none may insert while the list
        // is off the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, swaps[0]);
        // Cleared so the wait below counts only swaps made after the list is put back.
        swaps[1] = 0;
        root.addView(list);
        assertTrue(TestHost.waitFor(() -> swaps[1] > 0));
        // Closing the socket makes accept throw, which ends the server loop.
        images.close();
    }

    /** Serves one image, cut off partway (chunked, closed mid-chunk) until whole is set. */
    private static final class ImageServer extends Thread {
        /**
         * Only the length is checked; 4096 is hex 1000, the size the chunked header announces.
         */
        static final byte[] IMAGE = new byte[4096];
        private final ServerSocket socket;
        final String url;
        volatile boolean whole;

        ImageServer() throws IOException {
            // Port 0 takes any free port, bound to loopback only.
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            url = "http://127.0.0.1:" + socket.getLocalPort() + "/cover.png";
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                // The client socket closes after each answer, which is what cuts the chunked body
                // off mid-chunk.
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Header lines are read up to the blank line that ends the request.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                        // the request is read to its end
                    }
                    OutputStream out = client.getOutputStream();
                    // Read per connection (volatile), so setting whole affects the next request
                    // the test makes.
                    if (whole) {
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + IMAGE.length + "\r\nConnection: close\r\n\r\n").getBytes());
                        out.write(IMAGE);
                    } else {
                        // The chunk declares 4096 bytes but only 100 follow before the socket
                        // closes.
                        out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes());
                        out.write(IMAGE, 0, 100);
                    }
                    out.flush();
                } catch (IOException e) {
                    // closed
                }
            }
        }

        void close() throws IOException {
            socket.close();
        }
    }

    private static Activity open(Class<?> screen, Intent intent) {
        // setup() drives the screen through create, start and resume, so its ad loads begin.
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }

    private static java.util.List<String> banner(Class<?> screen, Intent intent) {
        FrameAdLayout slot = open(screen, intent).findViewById(R.id.parent_ad_view);
        // The wait's result is not checked; on timeout the texts found so far are returned and the
        // caller's assertEquals shows them.
        TestHost.waitFor(() -> slot.getMonetizeView().getChildCount() > 0);
        return texts(slot.getMonetizeView());
    }
}
