/*
 * Runs the song screen's user jobs against the host prepared by TestHost: favourites, playback,
 * download, setting a ringtone, alarm or contact sound, the drawer's reset and the promotion
 * button. The static helpers are also used by PermissionJobsTest. open builds the screen from a
 * SongModel extra, dialogText flattens the latest showing dialog into "text|" pieces, and
 * clickInDialog presses a view inside it. Asynchronous work is awaited with TestHost.waitFor, or
 * by idling the main looper for a span of simulated time. Results are read back from the content
 * resolver, preferences, system settings and shadow toasts.
 */
package com.daldeza.mp3ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daldeza.mp3ringtones.activity.MainActivity;
import com.daldeza.mp3ringtones.activity.RingtoneActivity;
import com.daldeza.mp3ringtones.model.SongModel;
import com.google.android.material.navigation.NavigationView;

import device.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.FavoriteDatabase;

/**
 * The song screen's jobs run as a user would, against the catalog and device stand-ins of
 * device.TestHost.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneJobsTest {
    /**
     * Tests grant this permission on the shadow application before opening a screen, so storage
     * jobs skip the permission flow.
     */
    static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every activity is built against a freshly prepared host.
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** The song screen as a list tap opens it (SongsTabView): the song as SongListLoader makes it. */
    static RingtoneActivity open(long id, String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Only the id and the name vary between tests; the other constructor arguments are fixed.
        SongModel song = new SongModel(id, name, 610, 1880);
        Intent intent = new Intent(app, RingtoneActivity.class).putExtra("data", song);
        // setup() takes the activity through create, start and resume, so its views and options
        // menu exist when it is returned.
        return Robolectric.buildActivity(RingtoneActivity.class, intent).setup().get();
    }

    static String dialogText() {
        // Only the most recent dialog is read. When it is missing or dismissed, the result is the
        // empty string, which the tests use to assert that no dialog is open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            // Walking the whole decor view collects the title, message and button texts in
            // view-tree order.
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    static void collectText(View view, StringBuilder text) {
        // A view that is not visible is skipped together with all its children, so hidden buttons
        // never appear in the text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons extend TextView, so they add their labels too; a message with one button
            // reads "message|button|".
            text.append(((TextView) view).getText()).append('|');
        }
        // The loop condition rechecks instanceof, so a plain View runs no iterations; a
        // ViewGroup's children are visited depth-first in index order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }

    static void clickInDialog(int id) {
        // Requires a dialog to have been shown that contains this id; with no dialog, or no such
        // view, the call throws NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The download job: confirm, fetch, then the set-as dialog. */
    static void download(RingtoneActivity activity) {
        // The confirm dialog must be answered with btn_ok before the fetch starts. The wait ends
        // when the set-as dialog, the job's last step, is on screen.
        activity.findViewById(R.id.btn_download).performClick();
        clickInDialog(R.id.btn_ok);
        assertTrue(TestHost.waitFor(() -> dialogText().startsWith(activity.getString(R.string.text_set_as_title))));
    }

    private String pref(String key) {
        // Returns null when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    private void setWriteSettings(int mode) {
        // Sets the write-settings app-op for this app and process uid; the alarm test passes
        // MODE_DEFAULT, and the screen then asks for the grant.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void favouriteIsAddedAndRemovedFromTheMenu() {
        RingtoneActivity activity = open(105, "Rain Drops");
        // In these assertions, clicking menu_unfavorite adds the favourite, and menu_favorite is
        // the item that removes it.
        shadowOf(activity).clickMenuItem(R.id.menu_unfavorite);
        assertEquals("Rain Drops", FavoriteDatabase.getInstance(app).getFavorite(105).getName());
        assertEquals(app.getString(R.string.toast_added_favorite, "Rain Drops"), ShadowToast.getTextOfLatestToast());

        // Opened again, the screen offers the removal.
        RingtoneActivity again = open(105, "Rain Drops");
        // A second screen for the same id reads the stored favourite when it is created and shows
        // only the removal item.
        assertTrue(shadowOf(again).getOptionsMenu().findItem(R.id.menu_favorite).isVisible());
        assertFalse(shadowOf(again).getOptionsMenu().findItem(R.id.menu_unfavorite).isVisible());
        shadowOf(again).clickMenuItem(R.id.menu_favorite);
        // The database row is gone at once, but the menu swap needs the main looper to run its
        // pending work.
        assertNull(FavoriteDatabase.getInstance(app).getFavorite(105));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(again).getOptionsMenu().findItem(R.id.menu_unfavorite).isVisible());
    }

    @Test
    public void songScreenPlaysPausesAndSeeks() {
        RingtoneActivity activity = open(105, "Rain Drops");
        // The action bar title is taken from the song name in the extra.
        assertEquals("Rain Drops", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.btn_play).performClick();
        // Playback starts asynchronously; waitFor polls until the pause button is visible.
        assertTrue(TestHost.waitFor(() -> activity.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE));
        // The host's media lasts 10 000 ms: the end label shows "00:10" and the seek bar max is
        // 10000, so progress counts milliseconds.
        assertEquals("00:10", text(activity, R.id.text_end));
        SeekBar seekBar = activity.findViewById(R.id.seek_barBar);
        assertEquals(10000, seekBar.getMax());
        // Two simulated seconds let the periodic tick move the bar above 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(seekBar.getProgress() > 0);

        activity.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_play).getVisibility());
        // Calls the listener as a user drag would (fromUser true). 5000 ms shows as "00:05", and
        // the bar stays at 5000 through three paused seconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5000, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:05", text(activity, R.id.text_start));
        assertEquals(5000, seekBar.getProgress());
        // Play again resumes the prepared sound at once.
        activity.findViewById(R.id.btn_play).performClick();
        // No waitFor is used here; pause must be visible right after the click.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pause).getVisibility());
    }

    @Test
    public void playAgainAfterASlowLoadPlaysAndClosingStopsTheTicks() {
        // A stream that needs 15 s to get ready: the loading dialog gives up after 10 s.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 15000));
        SongModel song = new SongModel(105, "Rain Drops", 610, 1880);
        song.setFilePath("http://ringtone.catalog.test:8765/files/rain-drops.mp3");
        // Kept as an ActivityController so the test can later take the screen through pause, stop
        // and destroy.
        ActivityController<RingtoneActivity> screen = Robolectric.buildActivity(RingtoneActivity.class,
                new Intent(app, RingtoneActivity.class).putExtra("data", song)).setup();
        RingtoneActivity activity = screen.get();
        activity.findViewById(R.id.btn_play).performClick();
        // Eleven seconds passes the dialog's 10 s limit but not the 15 s preparation, so the
        // dialog is gone and playback has not begun.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The empty string means no dialog is showing.
        assertEquals("", dialogText());
        activity.findViewById(R.id.btn_play).performClick();
        // Sixteen more seconds outlast the 15 s preparation of the second attempt, so playback
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pause).getVisibility());
        SeekBar seekBar = activity.findViewById(R.id.seek_barBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(seekBar.getProgress() > 0);

        // Closed, the screen's views are no longer ticked.
        int shown = seekBar.getProgress();
        // Takes the screen through its whole lifecycle to destroy. The idle that follows checks
        // that no tick keeps moving the bar.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, seekBar.getProgress());
    }

    @Test
    public void songScreenRefusesWhatItCannotPlay() {
        // No id: the screen closes.
        assertTrue(open(0, "None").isFinishing());
        // The catalog has no link for this song.
        RingtoneActivity unknown = open(999, "Unknown");
        unknown.findViewById(R.id.btn_play).performClick();
        // The failure arrives asynchronously, so waitFor polls the text of the latest toast.
        assertTrue(TestHost.waitFor(() -> app.getString(R.string.toast_cant_play_music).equals(ShadowToast.getTextOfLatestToast())));
        // Pause stays gone, so a failed load never switches the play and pause buttons.
        assertEquals(View.GONE, unknown.findViewById(R.id.btn_pause).getVisibility());
        // Offline, a catalog song neither plays nor downloads.
        shadowOf(app).grantPermissions(STORAGE);
        RingtoneActivity offline = open(105, "Rain Drops");
        // The host goes offline after the screen is built, so the connection is checked when each
        // button is clicked.
        HomeJobsTest.setOnline(false);
        offline.findViewById(R.id.btn_play).performClick();
        assertEquals(app.getString(R.string.toast_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts ensures the next assertion sees the download click's toast, not the
        // one left by play.
        ShadowToast.reset();
        offline.findViewById(R.id.btn_download).performClick();
        assertEquals(app.getString(R.string.toast_no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesUnderMyRingtoneOnceThenSaysItExists() {
        shadowOf(app).grantPermissions(STORAGE);
        RingtoneActivity activity = open(105, "Rain Drops");
        activity.findViewById(R.id.btn_download).performClick();
        assertTrue(dialogText().startsWith(app.getString(R.string.dialog_message_download_file)));
        clickInDialog(R.id.btn_ok);
        assertTrue(TestHost.waitFor(() -> dialogText().startsWith(app.getString(R.string.text_set_as_title))));
        // The query lists every external audio row; a count of 1 shows the download inserted
        // exactly one.
        try (Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // Column 1 is RELATIVE_PATH, so the file sits under Ringtones/MyRingtone/.
            assertEquals("Ringtones/MyRingtone/", row.getString(1));
            File file = new File(row.getString(0));
            assertEquals("rain-drops.mp3", file.getName());
            // The saved copy must match the catalog's source file in byte length.
            assertEquals(new File("stubs/catalog/data/audio/rain-drops.mp3").length(), file.length());
        }
        // The dialog is dismissed directly, so the second click starts with no dialog showing.
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.btn_download).performClick();
        // Because the file exists, the second download stops at this toast and shows no confirm
        // dialog.
        assertEquals(app.getString(R.string.toast_file_exists, "rain-drops.mp3"), ShadowToast.getTextOfLatestToast());
        assertEquals("", dialogText());
    }

    @Test
    public void downloadOfASongWithoutLinkFails() {
        shadowOf(app).grantPermissions(STORAGE);
        // With no link for id 999, the confirmed download ends in the generic error toast instead
        // of the set-as dialog.
        RingtoneActivity activity = open(999, "Unknown");
        activity.findViewById(R.id.btn_download).performClick();
        clickInDialog(R.id.btn_ok);
        assertTrue(TestHost.waitFor(() -> app.getString(R.string.toast_error).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void setAsRingtoneKeepsThePreviousDefault() throws Exception {
        // A one-byte file whose file URI becomes the current ringtone, giving the screen a
        // previous default to record.
        File previous = new File(app.getFilesDir(), "previous.ogg");
        Files.write(previous.toPath(), new byte[]{1});
        String previousUri = Uri.fromFile(previous).toString();
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, previousUri);
        shadowOf(app).grantPermissions(STORAGE);
        RingtoneActivity activity = open(105, "Rain Drops");

        activity.findViewById(R.id.btn_set_as_ringtone).performClick();
        // The confirm message is formatted with the label of the chosen sound type.
        assertTrue(dialogText().startsWith(app.getString(R.string.dialog_message_set_as_ringtone,
                app.getString(R.string.text_set_as_ringtone))));
        clickInDialog(R.id.btn_ok);
        String success = app.getString(R.string.toast_set_as_ringtone);
        assertTrue(TestHost.waitFor(() -> dialogText().startsWith(success)));
        // The new default is a content URI; reading its display name shows it points at the
        // downloaded file.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = app.getContentResolver().query(ringtone, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("rain-drops.mp3", row.getString(0));
        }
        // DEFAULT_RINGTONE holds the ringtone that was in place before the first change.
        assertEquals(previousUri, pref("DEFAULT_RINGTONE"));

        // Set again (file already there): the first recorded default stays.
        clickInDialog(R.id.btn_ok);
        // The success dialog was closed with its ok button just above. On this second pass the
        // success dialog is expected right after confirming, with no wait.
        activity.findViewById(R.id.btn_set_as_ringtone).performClick();
        clickInDialog(R.id.btn_ok);
        assertTrue(dialogText().startsWith(success));
        // The stored value still equals the first default, not the ringtone set by the first pass,
        // so a repeat does not overwrite it.
        assertEquals(previousUri, pref("DEFAULT_RINGTONE"));
    }

    @Test
    public void setAsWithoutWriteSettingsAsksForTheGrant() {
        shadowOf(app).grantPermissions(STORAGE);
        // With the write-settings op at MODE_DEFAULT, setting the alarm must first send the user
        // to the system grant screen.
        setWriteSettings(AppOpsManager.MODE_DEFAULT);
        RingtoneActivity activity = open(105, "Rain Drops");
        activity.findViewById(R.id.btn_set_as_alarm).performClick();
        assertTrue(dialogText().startsWith(app.getString(R.string.dialog_message_write_setting)));
        clickInDialog(R.id.btn_ok);
        Intent grant = shadowOf(activity).getNextStartedActivity();
        // The intent opens this package's page through a "package:" data URI.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        // The alarm default stays null, so nothing was written while the grant was missing.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void contactRingtoneIsSetFromThePickedContact() {
        // All three permissions are granted up front, so the contact job skips the permission flow
        // covered in PermissionJobsTest.
        shadowOf(app).grantPermissions(STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        RingtoneActivity activity = open(105, "Rain Drops");
        activity.findViewById(R.id.btn_set_as_contact).performClick();
        assertTrue(dialogText().startsWith(app.getString(R.string.dialog_message_set_as_contact)));
        clickInDialog(R.id.btn_ok);
        // Not downloaded yet: the download runs first, then the picker opens.
        assertTrue(TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // receiveResult below delivers the answer for pick.intent, so the screen gets it under
        // this code.
        assertEquals(6005, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(Contacts.CONTENT_URI, pick.intent.getData());

        // The host's contact picker: the user picks Ann.
        ContentValues ann = new ContentValues();
        ann.put(Contacts.DISPLAY_NAME, "Ann");
        // The returned row URI is what the picker hands back as the picked contact.
        Uri contact = app.getContentResolver().insert(Contacts.CONTENT_URI, ann);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertTrue(dialogText().startsWith(app.getString(R.string.toast_set_as_ringtone_contact)));
        // CUSTOM_RINGTONE holds the sound's URI; UriPathResolver turns it into a file path, whose
        // name must be the downloaded file.
        try (Cursor row = app.getContentResolver().query(contact, new String[]{Contacts.CUSTOM_RINGTONE}, null, null, null)) {
            row.moveToFirst();
            Uri sound = Uri.parse(row.getString(0));
            assertEquals("rain-drops.mp3", new File(unnamed.UriPathResolver.getPath(app, sound)).getName());
        }

        // A contact that is not there: the error toast.
        clickInDialog(R.id.img_close);
        // A contact URI with no matching row takes the error path and raises the error toast.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Contacts.CONTENT_URI, "77")));
        assertEquals(app.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerResetRestoresTheStoredDefault() throws Exception {
        File previous = new File(app.getFilesDir(), "previous.ogg");
        Files.write(previous.toPath(), new byte[]{1});
        String previousUri = Uri.fromFile(previous).toString();
        // The stored notification default is what the reset restores; commit writes it
        // synchronously, before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_NOTIFICATION", previousUri).commit();
        // The current notification sound differs from the stored one, so a passing check shows the
        // reset replaced it.
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/9");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the drawer item as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.drawer_reset_notification, 0);
        assertTrue(dialogText().startsWith(app.getString(R.string.dialog_message_reset_notification)));
        clickInDialog(R.id.btn_ok);
        assertTrue(dialogText().startsWith(app.getString(R.string.toast_reset_notification_successfully)));
        // After the reset, the system's notification default equals the stored URI.
        assertEquals(previousUri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION).toString());
    }

    @Test
    public void promoButtonFollowsThePromoPreferences() throws Exception {
        // The package's first install time is set to 5000 and reinstalled, which gives a fixed
        // time to compare with PROMO_TIME.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.firstInstallTime = 5000;
        shadowOf(app.getPackageManager()).installPackage(info);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("PROMO_PKG", " com.example.cutter ").putString("PROMO_TIME", "4999")
                .putString("PROMO_TITLE", "Ringtone <b>Cutter</b>").commit();
        // Installed after PROMO_TIME: no button.
        assertEquals(View.GONE, open(105, "Rain Drops").findViewById(R.id.btn_cutter).getVisibility());

        // At 4999 the button was hidden and at 5000 it shows, so it appears only when the install
        // time is not later than PROMO_TIME.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PROMO_TIME", "5000").commit();
        RingtoneActivity activity = open(105, "Rain Drops");
        View cutter = activity.findViewById(R.id.btn_cutter);
        assertEquals(View.VISIBLE, cutter.getVisibility());
        cutter.performClick();
        // getText's string form drops the bold markup, so the title reads as plain "Ringtone
        // Cutter".
        assertTrue(dialogText().startsWith("Ringtone Cutter|"));
        // Install goes to the store page, whose address is a hidden string: nothing opens.
        clickInDialog(R.id.btn_install);
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Passes when no activity was started, or when the started intent has no action.
        assertTrue(store == null || store.getAction() == null);
        clickInDialog(R.id.img_close);
        // Closing the dialog leaves none showing, so dialogText returns the empty string.
        assertEquals("", dialogText());
    }
}
