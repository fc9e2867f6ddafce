/*
 * Robolectric tests that start SplashActivity, MainActivity and the screens these open, act on
 * views and menus the way a user would, and assert on visible text, started intents and cache
 * files. TestHost.setUp runs before each test and the global ad switch is turned off after each
 * one, so only the tests that set it see ads enabled. Background loading is awaited by polling
 * with TestHost.waitFor. waitClosingAds also polls, but on each poll it presses the Cancel control
 * of a showing dialog and counts the press in adsClosed. The helpers at the end find a tab's
 * RecyclerView, read row titles, run the main looper and switch connectivity.
 */
package com.daldeza.mp3ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daldeza.mp3ringtones.activity.ExitActivity;
import com.daldeza.mp3ringtones.activity.MainActivity;
import com.daldeza.mp3ringtones.activity.RingtoneActivity;
import com.daldeza.mp3ringtones.activity.SongActivity;
import com.daldeza.mp3ringtones.activity.SplashActivity;
import com.daldeza.mp3ringtones.model.SongModel;
import com.daldeza.mp3ringtones.ui.FullDrawerLayout;
import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.ImageLoader;

import device.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AdConfig;
import unnamed.ApiUrlBuilder;
import unnamed.FavoriteDatabase;
import unnamed.PrefsUtil;
import unnamed.RingtonePagerAdapter;
import unnamed.StringUtils;

/** The splash and the home screen's jobs (tabs, drawer, back), run as a user would. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    @After
    public void tearDown() {
        AdConfig.globalEnabled = false;
    }

    @Test
    public void startShowsTheSplashAdOnceThenOpensHome() {
        // Checks that the image loader is initialised before any screen is built.
        assertTrue(ImageLoader.getInstance().isInited());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Any ad dialog that shows is closed by waitClosingAds until the splash has started
        // another activity.
        assertTrue(waitClosingAds(() -> shadowOf(splash).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash ad was shown once: the next start goes home at once.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent is read straight after setup with no polling, so the second splash must start
        // MainActivity during setup itself.
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeTabsListCatalogSongsPageByPageAndRefresh() {
        // Ads are switched on for this test only, and tearDown switches them off again.
        AdConfig.globalEnabled = true;
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        // Tab titles in pager order; index 2, New, is the page shown first, as the next line
        // checks.
        assertEquals(Arrays.asList("Favourites", "Categories", "New", "Most downloaded", "iPhone", "Global"), titles);
        assertEquals(2, pager.getCurrentItem());
        // rows reads only the row views the list has laid out, so these are the first rows of the
        // New tab.
        assertEquals(Arrays.asList("Ocean Waves", "Digital Beep", "Morning Bell"), rows(tab(home, 2)));
        assertEquals(3, tab(home, 5).getAdapter().getItemCount());

        // Most downloaded: scrolled to its end, a loading row shows while page 2 is fetched.
        pager.setCurrentItem(3);
        RecyclerView top = tab(home, 3);
        // Page 1 gives 10 items and page 2's cache file does not exist yet, so a page 2 file found
        // later comes from the scroll.
        assertEquals(10, top.getAdapter().getItemCount());
        File page2 = cacheFile(ApiUrlBuilder.topSongsUrl(100, 2));
        assertFalse(page2.exists());
        // A one-element array lets the anonymous observer keep the largest count it has seen.
        int[] longest = {0};
        top.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Records the item count after each insertion, which catches the moment the
                // loading row is in the list.
                longest[0] = Math.max(longest[0], top.getAdapter().getItemCount());
            }
        });
        // A 5000-pixel scroll reaches the end of the list and starts the next page load.
        top.scrollBy(0, 5000);
        // Waits until page 2 is cached and the count is back to 10, that is, until the loading row
        // has been removed again.
        assertTrue(TestHost.waitFor(() -> top.getAdapter().getItemCount() == 10 && page2.exists()));
        // 11 is the 10 songs plus the loading row, so the footer was in the list while page 2
        // loaded.
        assertEquals(11, longest[0]);

        // Pull to refresh (the listener the swipe calls) fetches page 1 again.
        File page1 = cacheFile(ApiUrlBuilder.topSongsUrl(100, 1));
        // Deleting the cached page 1 means its return can only come from a fresh fetch.
        assertTrue(page1.delete());
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener)
                ((RingtonePagerAdapter) pager.getAdapter()).getItemView(3)).onRefresh();
        // The tab view itself is the refresh listener, and page 1's cache file returning shows
        // that it fetched again.
        assertTrue(TestHost.waitFor(page1::exists));
        // After the refresh the list holds 10 items again, not 20.
        assertEquals(10, top.getAdapter().getItemCount());
    }

    @Test
    public void homeTabsShowCachedListsOffline() {
        setOnline(false);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no network and nothing cached yet, both the New and the Categories tabs come up
        // empty.
        assertEquals(0, tab(first, 2).getAdapter().getItemCount());
        assertEquals(0, tab(first, 1).getAdapter().getItemCount());

        setOnline(true);
        // One online run fills the cache that the offline run below reads.
        ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(10, tab(online.get(), 3).getAdapter().getItemCount());
        assertEquals(6, tab(online.get(), 1).getAdapter().getItemCount());
        online.pause().stop().destroy();

        setOnline(false);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, the three tabs show the lists cached by the online run.
        assertEquals(Arrays.asList("Ocean Waves", "Digital Beep", "Morning Bell"), rows(tab(offline, 2)));
        assertEquals(10, tab(offline, 3).getAdapter().getItemCount());
        assertEquals(6, tab(offline, 1).getAdapter().getItemCount());
    }

    @Test
    public void categoriesTabOpensTheCategorysSongs() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(1);
        RecyclerView categories = tab(home, 1);
        // Category rows in catalog order; index 2 is Global.
        assertEquals(Arrays.asList("New", "iPhone", "Global", "Funny", "Classic"), rows(categories));
        // getChildAt(2) is the third row on screen, Global, which the next screen's title must
        // match.
        categories.getChildAt(2).performClick();

        // The click only records the intent, so the test builds SongActivity from it itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        SongActivity songs = Robolectric.buildActivity(SongActivity.class, intent).setup().get();
        assertEquals("Global", songs.getSupportActionBar().getTitle());
        // The songs load in the background, so the test polls until a RecyclerView exists under
        // the root view.
        assertTrue(TestHost.waitFor(() -> list(songs.findViewById(R.id.root_view)) != null));
        assertEquals(Arrays.asList("Retro Phone", "Violin Morning", "Rain Drops"),
                rows(list(songs.findViewById(R.id.root_view))));
        // Back may show a full-screen ad first; waitClosingAds closes it until the screen is
        // finishing.
        songs.onBackPressed();
        assertTrue(waitClosingAds(songs::isFinishing));
    }

    @Test
    public void favouritesTabListsFavouritesAndOpensTheSong() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // Waits for the favourites tab's list to exist before the database is changed.
        tab(home, 0);
        // The favourite is written straight to the database after the tab has loaded, so it can
        // only appear after a reload.
        FavoriteDatabase.getInstance(home).addFavorite(new SongModel(105, "Rain Drops", 610, 1880));
        // Pausing and resuming lets the screen read the favourites again, and the test then polls
        // for the new row.
        controller.pause().resume();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(0);
        assertTrue(TestHost.waitFor(() -> rows(tab(home, 0)).contains("Rain Drops")));

        // Clicks the row titled Rain Drops, found by its index among the rows on screen.
        tab(home, 0).getChildAt(rows(tab(home, 0)).indexOf("Rain Drops")).performClick();
        assertTrue(waitClosingAds(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent song = shadowOf(home).getNextStartedActivity();
        assertEquals(RingtoneActivity.class.getName(), song.getComponent().getClassName());
        // The song screen gets the tapped SongModel under the extra key data, here with id 105.
        assertEquals(105, ((SongModel) song.getParcelableExtra("data")).getId());
    }

    @Test
    public void drawerResetItemsShowOnlyWithAStoredDefault() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        // With no default stored, the reset-ringtone item is hidden.
        assertFalse(menu.findItem(R.id.drawer_reset_ringtone).isVisible());

        // Stores a ringtone default and an alarm default but no notification default, so only
        // those two reset items should show.
        PrefsUtil.writeString(home, "DEFAULT_RINGTONE", "content://media/internal/audio/media/1");
        PrefsUtil.writeString(home, "DEFAULT_ALARM", "content://media/internal/audio/media/2");
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // Opening the drawer checks the stored defaults again, and each reset item shows only when
        // its default is stored.
        assertTrue(menu.findItem(R.id.drawer_reset_ringtone).isVisible());
        assertFalse(menu.findItem(R.id.drawer_reset_notification).isVisible());
        assertTrue(menu.findItem(R.id.drawer_reset_alarm).isVisible());

        // A null value removes the key, and the pause and resume make the screen check again, so
        // the item hides.
        PrefsUtil.writeString(home, "DEFAULT_RINGTONE", null);
        controller.pause().resume();
        assertFalse(menu.findItem(R.id.drawer_reset_ringtone).isVisible());
    }

    @Test
    public void fullDrawerLayoutsDrawerSpansTheWholeWidth() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A FullDrawerLayout built by hand, with a content child and a start-gravity drawer child,
        // is measured at exactly 1080 by 1920.
        FullDrawerLayout layout = new FullDrawerLayout(home);
        layout.addView(new View(home), new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View drawer = new View(home);
        layout.addView(drawer, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The drawer's measured width equals the whole 1080.
        assertEquals(1080, drawer.getMeasuredWidth());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sound settings item starts the system sound settings screen.
        assertEquals(android.provider.Settings.ACTION_SOUND_SETTINGS,
                pickDrawerItem(home, R.id.drawer_sound_setting).getAction());

        // Share wraps a plain-text send intent in a chooser, and the inner intent is read from
        // EXTRA_INTENT.
        Intent share = pickDrawerItem(home, R.id.drawer_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The store address before the package name is a hidden string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.daldeza.mp3ringtones"));

        Intent mail = pickDrawerItem(home, R.id.drawer_feedback);
        assertEquals(Uri.parse("mailto:feedback@example.com"), mail.getData());
        // The subject begins with the app name and version 1.2.4, followed by an opening bracket.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("MP3 Ringtones(1.2.4): ["));

        // About starts no activity; it shows a dialog whose text holds the version.
        assertNull(pickDrawerItem(home, R.id.drawer_about));
        assertTrue(RingtoneJobsTest.dialogText().contains("1.2.4"));
    }

    @Test
    public void drawerItemsStopQuietlyWhereNothingAnswers() {
        // As on a device: an intent that no activity resolves throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rate, more apps and policy need the hidden store/web addresses and intent names.
        assertNull(pickDrawerItem(home, R.id.drawer_favorite));
        assertNull(pickDrawerItem(home, R.id.drawer_moreapp));
        assertNull(pickDrawerItem(home, R.id.drawer_policy));
        // The three items that fail leave the home screen open.
        assertFalse(home.isFinishing());

        // Under checkActivities the sound settings intent resolves to nothing, so no activity
        // starts and a toast shows instead.
        assertNull(pickDrawerItem(home, R.id.drawer_sound_setting));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());

        // Without Gmail the feedback goes to any mail app.
        Intent mailApp = new Intent(Intent.ACTION_SEND)
                .setDataAndType(Uri.parse("feedback@example.com"), "message/rfc822");
        // A made-up mail app registered for this send intent gives the feedback item a target to
        // resolve.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.mail";
        info.activityInfo.name = "org.example.mail.Compose";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(mailApp, info);
        Intent mail = pickDrawerItem(home, R.id.drawer_feedback);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address is passed as the first entry of EXTRA_EMAIL.
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void backClosesTheDrawerThenShowsTheAdAndTheRateDialog() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // With the drawer open, this back press only starts closing the drawer.
        home.onBackPressed();
        // Steps the closing slide so that isDrawerOpen reads false afterwards.
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());

        // Waits until the screen reports its ad as loaded before pressing back again.
        assertTrue(TestHost.waitFor(home::isAdLoaded));
        home.onBackPressed();
        // waitForRateDialog resets adsClosed and closes any ad on the way, so a count above 0
        // means an ad showed before the rate dialog.
        AlertDialog rate = waitForRateDialog();
        assertTrue(adsClosed > 0);
        // The negative button of the rate dialog leads the screen to finish once the looper has
        // run.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void everyThirdBackRunsTheAdChainToExitActivity() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back presses 1 and 2 each end at the rate dialog, which is cancelled so that home stays
        // open.
        for (int back = 1; back <= 2; back++) {
            TestHost.waitFor(home::isAdLoaded);
            home.onBackPressed();
            waitForRateDialog().cancel();
        }
        TestHost.waitFor(home::isAdLoaded);
        // The third back press goes through the ads to ExitActivity and finishes home.
        home.onBackPressed();
        assertTrue(waitClosingAds(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(home.isFinishing());

        ExitActivity bye = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        // ExitActivity does not finish on back; it finishes on its own once 2500 ms of main looper
        // time have passed.
        bye.onBackPressed();
        assertFalse(bye.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(bye.isFinishing());
    }

    // ---- the user's hands and eyes ----

    private static int adsClosed;

    /** Closes each full-screen ad that shows (its close button), until done holds. */
    static boolean waitClosingAds(BooleanSupplier done) {
        // Each poll looks only at the newest dialog; if it is showing and has a view described as
        // Cancel, that view gets one click.
        return TestHost.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                ArrayList<View> close = new ArrayList<>();
                // Matches by content description, not by the text on screen.
                dialog.getWindow().getDecorView().findViewsWithText(close, "Cancel",
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (!close.isEmpty()) {
                    close.get(0).performClick();
                    // Counted so that a test can assert an ad appeared.
                    adsClosed++;
                }
            }
            return done.getAsBoolean();
        });
    }

    private static AlertDialog waitForRateDialog() {
        // The count starts again from 0 for each wait for the rate dialog.
        adsClosed = 0;
        // Ads that show on the way are closed until the newest dialog is an AlertDialog that is
        // showing.
        assertTrue(waitClosingAds(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The text identifies the dialog as the rating prompt.
        assertTrue(RingtoneJobsTest.dialogText().contains("Please rate it."));
        return dialog;
    }

    /** Taps a drawer item; returns the activity it started, if any. */
    private static Intent pickDrawerItem(MainActivity home, int id) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
        // Lets posted work run so that a started activity is recorded before it is read.
        idle();
        // getNextStartedActivity also takes the intent off the record, so the next call sees only
        // later starts.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The host draws no frames, so the drawer's slide is stepped here. */
    private static void slide(DrawerLayout drawer) {
        // 40 steps of 20 ms give 800 ms of looper time, each followed by computeScroll to move the
        // drawer.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /** The list of home tab index, once loaded. */
    static RecyclerView tab(MainActivity home, int index) {
        View view = ((RingtonePagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter())
                .getItemView(index);
        // A tab view builds its list asynchronously, so this polls until one exists and then runs
        // the looper so that posted updates are done.
        assertTrue(TestHost.waitFor(() -> list(view) != null));
        idle();
        return list(view);
    }

    static RecyclerView list(View view) {
        // Depth-first search, first the view itself and then each child in order; the first
        // RecyclerView found is returned, or null when there is none.
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The titles of the rows on screen. */
    static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.text_title);
            // Children without a text_title view are skipped.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File cacheFile(String url) {
        // The path where the test expects a fetched URL to be cached: the app cache directory plus
        // StringUtils.cacheKey of the URL.
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), StringUtils.cacheKey(url));
    }

    static void setOnline(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        // Offline sets no active network, which NetworkChecker.isConnected reads as false; online
        // sets a connected Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
