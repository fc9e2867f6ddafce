/*
 * A Robolectric test that downloads a song through the RingtoneJobsTest helpers and then drives
 * the Downloaded screen the way a user would. It waits for the list, checks the single row's
 * title, taps the row and reads the intent that the tap starts. The network is switched off before
 * that intent is built into the song screen, and the test then presses play and checks the pause
 * button and the end time.
 */
package com.daldeza.mp3ringtones;

import static com.daldeza.mp3ringtones.RingtoneJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldeza.mp3ringtones.activity.DownloadedActivity;
import com.daldeza.mp3ringtones.activity.RingtoneActivity;

import device.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Downloaded screen: lists what the song screen downloaded; a tap opens the song screen, which
 * plays the file itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadedJobsTest {

    @Test
    public void downloadedSongIsListedAndPlaysOffline() throws Exception {
        TestHost.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // The storage permission is granted before the download step, so both the download and the
        // Downloaded screen run with it.
        shadowOf(app).grantPermissions(RingtoneJobsTest.STORAGE);
        RingtoneJobsTest.download(open(105, "Rain Drops"));

        DownloadedActivity downloaded = Robolectric.buildActivity(DownloadedActivity.class,
                new Intent(app, DownloadedActivity.class)).setup().get();
        // The list may appear only after loading, so the test polls for it instead of reading it
        // at once.
        assertTrue(TestHost.waitFor(() -> downloaded.findViewById(R.id.recycler_listView) != null));
        RecyclerView list = downloaded.findViewById(R.id.recycler_listView);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measures and lays out the list by hand so that position 0 gets a view holder to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The row shows the lowercase hyphenated form rain-drops of the catalog name Rain Drops
        // that was passed to open.
        assertEquals("rain-drops", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        row.performClick();
        assertTrue(TestHost.waitFor(() -> shadowOf(downloaded).peekNextStartedActivity() != null));
        Intent next = shadowOf(downloaded).getNextStartedActivity();
        assertEquals(RingtoneActivity.class.getName(), next.getComponent().getClassName());

        // Offline the downloaded file still plays: it is played from the media store.
        HomeJobsTest.setOnline(false);
        // setOnline(false) clears the active network info, so the song screen is built with no
        // connection.
        RingtoneActivity song = Robolectric.buildActivity(RingtoneActivity.class, next).setup().get();
        assertEquals("rain-drops", song.getSupportActionBar().getTitle());
        song.findViewById(R.id.btn_play).performClick();
        assertTrue(TestHost.waitFor(() -> song.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE));
        // The text_end view shows the played file's length as 00:10.
        assertEquals("00:10", RingtoneJobsTest.text(song, R.id.text_end));
    }
}
