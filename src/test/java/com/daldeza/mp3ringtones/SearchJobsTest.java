/*
 * Drives the search screens under Robolectric. Each test opens MainActivity or a SearchActivity
 * and submits a query through the toolbar SearchView with search(). It then builds the next
 * SearchActivity from the captured intent, because Robolectric records started activities but does
 * not launch them. rows() waits for the result list through TestHost and reads its titles with
 * HomeJobsTest's helpers. searchable() builds the SearchableInfo from manifest meta-data, so the
 * SearchView and the suggestion query see the same authority and selection.
 */
package com.daldeza.mp3ringtones;

import static com.daldeza.mp3ringtones.HomeJobsTest.list;
import static com.daldeza.mp3ringtones.HomeJobsTest.waitClosingAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.daldeza.mp3ringtones.activity.MainActivity;
import com.daldeza.mp3ringtones.activity.SearchActivity;
import com.daldeza.mp3ringtones.activity.SongActivity;

import device.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Collections;

/** Search from the toolbar, recent queries, stacked searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built; it clears the favourites singleton left from the
        // previous test, starts the catalog server and registers the device providers.
        TestHost.setUp();
    }

    @Test
    public void toolbarSearchListsResultsAndKeepsTheQuery() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult started = search(home, "drops");
        // The search is started for a result, so its request code is checked; the stacked-search
        // test below depends on results flowing back through this path.
        assertEquals(6004, started.requestCode);
        // The result screen is built by hand from the recorded intent, so it receives the same
        // query extra the toolbar sent.
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        // The submitted query becomes the action bar title unchanged.
        assertEquals("drops", results.getSupportActionBar().getTitle());
        // Exactly one catalog row matches "drops".
        assertEquals(Collections.singletonList("Rain Drops"), rows(results));

        // The SearchView's suggestions for "dro", asked as it asks them.
        SearchableInfo info = searchable(home);
        Cursor suggestions = home.getContentResolver().query(
                Uri.parse("content://" + info.getSuggestAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
                null, info.getSuggestSelection(), new String[]{"dro"}, null);
        // moveToFirst returns false on an empty cursor, so this asserts at least one suggestion.
        assertTrue(suggestions.moveToFirst());
        assertEquals("drops", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        suggestions.close();
    }

    @Test
    public void backFromStackedSearchesReturnsHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult first = search(home, "rain");
        SearchActivity rain = Robolectric.buildActivity(SearchActivity.class, first.intent).setup().get();
        IntentForResult second = search(rain, "bell");
        // The second search, started from the rain results, carries 2 in extra_count_search.
        assertEquals(2, second.intent.getIntExtra("extra_count_search", 0));
        SearchActivity bell = Robolectric.buildActivity(SearchActivity.class, second.intent).setup().get();
        assertEquals(Collections.singletonList("Morning Bell"), rows(bell));

        bell.onBackPressed();
        assertTrue(waitClosingAds(bell::isFinishing));
        // Robolectric does not pass results between activities, so each one is handed back by
        // hand, innermost first; rain gets bell's result code and intent and finishes in turn.
        shadowOf(rain).receiveResult(second.intent, shadowOf(bell).getResultCode(), shadowOf(bell).getResultIntent());
        assertTrue(rain.isFinishing());
        shadowOf(home).receiveResult(first.intent, shadowOf(rain).getResultCode(), shadowOf(rain).getResultIntent());
        // The chain stops at home: the rain screen's result must not close it.
        assertFalse(home.isFinishing());
    }

    @Test
    public void listScreensCloseWithoutTheirInputAndShowNoMatches() {
        // ACTION_SEARCH with no query extra closes the screen at once.
        assertTrue(Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_SEARCH)).setup().get().isFinishing());
        // A query alone is not enough: under ACTION_VIEW the screen finishes too.
        assertTrue(Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra(SearchManager.QUERY, "rain")).setup().get().isFinishing());
        // SongActivity built without extras also finishes.
        assertTrue(Robolectric.buildActivity(SongActivity.class).setup().get().isFinishing());

        // A query that matches nothing keeps the screen open with an empty list.
        SearchActivity none = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz")).setup().get();
        assertTrue(rows(none).isEmpty());
        assertFalse(none.isFinishing());
    }

    /** Types the query into the screen's toolbar SearchView and submits it. */
    private static IntentForResult search(Activity screen, String query) throws Exception {
        // The SearchView is the action view of a toolbar menu item, so the item is expanded before
        // the view is used.
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView view = (SearchView) item.getActionView();
        // Robolectric's SearchManager has no searchable info, so the info from the manifest is set
        // on the view directly.
        view.setSearchableInfo(searchable(screen));
        // Passing true submits the query, as the keyboard's search key would.
        view.setQuery(query, true);
        // The screen collapses the search item on submit, and this assertion pins that behaviour.
        assertFalse(item.isActionViewExpanded());
        // Returns the recorded startActivityForResult call; callers build the next screen from its
        // intent.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /**
     * The system's part: Robolectric's SearchManager has no searchable info, so it is read here from
     * SearchActivity's manifest meta-data, as the framework reads it.
     */
    private static SearchableInfo searchable(Context context) throws Exception {
        // GET_META_DATA makes the returned ActivityInfo carry the searchable meta-data.
        ActivityInfo activity = context.getPackageManager().getActivityInfo(
                new ComponentName(context, SearchActivity.class), PackageManager.GET_META_DATA);
        // getActivityMetaData is a static, non-public framework method, so it is reached by
        // reflection with a null receiver.
        return (SearchableInfo) SearchableInfo.class
                .getMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class)
                .invoke(null, context, activity, 0);
    }

    private static java.util.List<String> rows(Activity screen) {
        // The list exists only after background loading; waitFor runs the main looper until it
        // appears, for up to about 20 s.
        assertTrue(TestHost.waitFor(() -> list(screen.findViewById(R.id.root_view)) != null));
        // Runs pending main-looper work so the adapter's rows are in place before they are read.
        HomeJobsTest.idle();
        return HomeJobsTest.rows(list(screen.findViewById(R.id.root_view)));
    }
}
