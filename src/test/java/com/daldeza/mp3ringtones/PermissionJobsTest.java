/*
 * Drives the storage and contact permission flows of the downloads screen and the song screen
 * under Robolectric. It reads the latest dialog through RingtoneJobsTest's dialogText helper and
 * presses its buttons by view id. Each test prepares the host with TestHost before building an
 * activity. Permission answers are fed back by calling onRequestPermissionsResult directly with
 * the activity's request code. The shadow package manager's rationale flag steers whether a retry
 * shows the rationale dialog or the settings dialog.
 */
package com.daldeza.mp3ringtones;

import static com.daldeza.mp3ringtones.RingtoneJobsTest.clickInDialog;
import static com.daldeza.mp3ringtones.RingtoneJobsTest.dialogText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldeza.mp3ringtones.activity.DownloadedActivity;
import com.daldeza.mp3ringtones.activity.RingtoneActivity;

import device.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * The permission flow of PermissionActivity: rationale dialog, the request, the answer, and the
 * app settings once the user has refused for good. The host answers requests.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionJobsTest {
    /**
     * Shared with RingtoneJobsTest, so both files request and grant the same read-storage
     * permission.
     */
    private static final String STORAGE = RingtoneJobsTest.STORAGE;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // TestHost.setUp must run before any activity is built in a test.
        TestHost.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void deniedStorageFallsBackThenLeadsToSettings() {
        DownloadedActivity activity = Robolectric.buildActivity(DownloadedActivity.class,
                new Intent(app, DownloadedActivity.class)).setup().get();
        String rationale = app.getString(R.string.dialog_message_grant_permission);
        // Follows dialogText's format: each visible TextView's text is followed by '|', so a
        // message plus one allow button reads "message|allow|".
        assertEquals(rationale + "|" + app.getString(R.string.dialog_button_allow) + "|", dialogText());
        clickInDialog(R.id.btn_ok);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 6003 is the code the activity used for its request; every result callback below must
        // pass the same number.
        assertEquals(6003, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        // Denied: the screen offers a retry; the user may still be asked.
        activity.onRequestPermissionsResult(6003, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, child 0 of the root view holds the empty-list message and child 1 is the
        // retry control that the rest of the test clicks.
        ViewGroup root = activity.findViewById(R.id.root_view);
        assertEquals(app.getString(R.string.text_no_items), ((TextView) root.getChildAt(0)).getText().toString());
        // With the rationale flag true, the retry shows the rationale dialog again instead of the
        // settings dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        root.getChildAt(1).performClick();
        assertEquals(rationale + "|" + app.getString(R.string.dialog_button_allow) + "|", dialogText());
        // Closing with img_close sends no request, so the next retry starts from the same state.
        clickInDialog(R.id.img_close);

        // Refused for good (no rationale any more, asked before): the app settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // With no rationale and an earlier request on record, the retry treats the refusal as
        // permanent and offers the settings button.
        root.getChildAt(1).performClick();
        assertTrue(dialogText().endsWith(app.getString(R.string.mp_dialog_button_settings) + "|"));
        clickInDialog(R.id.btn_ok);
        // getNextStartedActivity takes the intent that the settings button started.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Granted there: the retry now lists the downloads.
        shadowOf(app).grantPermissions(STORAGE);
        // Once storage is granted, the retry replaces child 0 with the downloads list; the test
        // checks this by the view's simple class name.
        root.getChildAt(1).performClick();
        assertEquals("DownloadedTabView", root.getChildAt(0).getClass().getSimpleName());
    }

    @Test
    public void grantedContactAccessGoesOnWithTheTappedAction() {
        RingtoneActivity activity = RingtoneJobsTest.open(105, "Rain Drops");
        activity.findViewById(R.id.btn_set_as_contact).performClick();
        // The contact message and the general grant message are joined by a blank line.
        assertTrue(dialogText().startsWith(app.getString(R.string.dialog_message_grant_contact) + "\n\n"
                + app.getString(R.string.dialog_message_grant_permission)));
        clickInDialog(R.id.btn_ok);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks for write contacts, read contacts and storage together in one request,
        // in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS, STORAGE},
                request.requestedPermissions);
        // Granting on the shadow application before the callback makes the activity's later
        // permission checks pass too; the callback by itself only reports the answer.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(6003, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant the tapped action goes on, so the set-as-contact dialog appears without
        // a second tap.
        assertTrue(dialogText().startsWith(app.getString(R.string.dialog_message_set_as_contact)));
    }
}
