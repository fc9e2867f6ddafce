/*
 * Shows one song from the launch intent and lets the user preview it, mark it as a favorite,
 * download it, and set it as the phone ringtone, notification sound, alarm or a contact's
 * ringtone. A button click stores its view id in clickedViewId. For download and set-as clicks,
 * the base class's permission step follows, and onPermissionStateChanged reads that id to choose
 * iconRes, messageRes and actionRes. A confirm dialog is built from those fields. Then an existing
 * local file is used, or a DownloadTask saves one, and applyToTarget writes the system sound that
 * iconRes selects. Contact picks use request code 6005 in both pickContact and onActivityResult.
 */
package com.daldeza.mp3ringtones.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.model.RingtoneStorage;
import com.daldeza.mp3ringtones.model.SongModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.AdCallback;
import unnamed.ActivityStateUtils;
import unnamed.ApiClient;
import unnamed.ApiUrlBuilder;
import unnamed.AutoDismissDialog;
import unnamed.IoUtils;
import unnamed.LoadingDialog;
import unnamed.MusicPlayer;
import unnamed.NetworkUtils;
import unnamed.PackageUtils;
import unnamed.PrefsUtil;
import unnamed.RingtoneSetter;
import unnamed.SongUrlTask;
import unnamed.StreamUtils;
import unnamed.StringUtils;
import unnamed.TaskRunner;
import unnamed.TickHandler;
import unnamed.ToastUtils;
import unnamed.UriPathResolver;
import unnamed.ContactRingtones;
import unnamed.FavoriteDatabase;
import unnamed.AdConfig;
import unnamed.AdNetwork;

public class RingtoneActivity extends PermissionActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, AutoDismissDialog.DismissCallback {

    /**
     * Preference keys for the promoted app: its package name, a stored time compared with this
     * app's install time, and the icon and title shown in the promo dialog.
     */
    private final String promoPkgKey = "PROMO_PKG";
    private final String promoTimeKey = "PROMO_TIME";
    private final String promoIconKey = "PROMO_ICON";
    private final String promoTitleKey = "PROMO_TITLE";
    /**
     * Received in the launch intent under "data". Its file path may be filled in later by
     * SongUrlTask or DownloadTask, and every local file name in this class is taken from the last
     * segment of that path.
     */
    private SongModel song;
    private TextView startTimeView;
    private SeekBar seekBar;
    private TextView endTimeView;
    private View playButton;
    private View pauseButton;
    /**
     * iconRes, messageRes and actionRes are set just before a confirm dialog is built. iconRes
     * also selects which system sound applyToTarget writes, so it must hold the intended target by
     * the time a download or confirm finishes.
     */
    private int iconRes;
    private int messageRes;
    private int actionRes;
    private boolean hasPendingSet;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing song, or an id of zero or less, ends the screen before any view is set. The id
        // is used by the favorite lookup, the URL lookup and the download.
        song = intent != null ? intent.getParcelableExtra("data") : null;
        if (song == null || song.getId() <= 0L) {
            finish();
            return;
        }

        // The favorite state must be read before the menu is built, because onCreateOptionsMenu
        // shows items from song.isFavorite().
        song.setFavorite(FavoriteDatabase.getInstance(this).getFavorite(song.getId()) != null);
        setContentView(R.layout.activity_ringtone);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The song name becomes the toolbar title.
            actionBar.setTitle(song.getName());
        }

        startTimeView = findViewById(R.id.text_start);
        seekBar = findViewById(R.id.seek_barBar);
        endTimeView = findViewById(R.id.text_end);
        playButton = findViewById(R.id.btn_play);
        pauseButton = findViewById(R.id.btn_pause);

        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btn_set_as_ringtone).setOnClickListener(this);
        findViewById(R.id.btn_set_as_contact).setOnClickListener(this);
        findViewById(R.id.btn_set_as_notification).setOnClickListener(this);
        findViewById(R.id.btn_set_as_alarm).setOnClickListener(this);

        // mediaPlayer is a field initializer, so it already exists here. Its prepared and error
        // callbacks come back to this activity.
        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);

        // With no stored promo time the default 0 is used. The cutter button then stays hidden
        // unless the first install time returned is also 0 or less.
        long lastInstallTime = PrefsUtil.getLong(this, promoTimeKey, 0L);
        String promoApp = PrefsUtil.getTrimmedString(this, promoPkgKey, "");
        long installTime = PackageUtils.getInstallTimes(this, getPackageName())[0];

        // The promo button is shown only when a package is stored and this app's first install
        // time is not later than the stored time. For example, install time 1000 and stored time
        // 2000 show it; stored time 500 hides it.
        boolean showPromo = installTime <= lastInstallTime && !StringUtils.isEmpty(promoApp);

        View cutterBtn = findViewById(R.id.btn_cutter);
        cutterBtn.setVisibility(showPromo ? View.VISIBLE : View.GONE);
        cutterBtn.setOnClickListener(this);

        loadNativeAd();
    }

    @Override public void onBackPressed() {
        // With hasPendingSet true, an interstitial is shown. Once it closes, a new instance of
        // this screen is started in a new task and this one finishes. Otherwise finishAfterAd from
        // the base class handles leaving.
        if (hasPendingSet) {
            showAdInterstitial(new AdCallback() {
                @Override public void onAdClosed(AdNetwork network) {
                    startActivity(new Intent(RingtoneActivity.this, RingtoneActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    finish();
                }
            });
        } else {
            finishAfterAd(-AdConfig.INTERSTITIAL_DELAY / 2);
        }
    }

    /**
     * Leaving the foreground pauses playback and resets the buttons to the play state. Anything
     * the player throws here is swallowed, so onPause always completes.
     */
    @Override protected void onPause() {
        super.onPause();
        try {
            mediaPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } catch (Throwable ignore) {

        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The player is released only after the base class has finished its own teardown, and
        // the progress ticks stop with it.
        mediaPlayer.release();
        progressUpdater.stop();
    }

    /**
     * The menu ids act in reverse of their names. menu_favorite is shown for a song that is
     * already a favorite and removes it. menu_unfavorite is shown otherwise and adds it.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ringtone, menu);
        menu.findItem(R.id.menu_favorite).setVisible(song.isFavorite());
        menu.findItem(R.id.menu_unfavorite).setVisible(!song.isFavorite());
        return createMenu(menu);
    }

    /**
     * Each toggle updates the database and the in-memory flag, then rebuilds the menu so the other
     * item appears. All items, handled or not, are still passed to the base class.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_favorite: {
                FavoriteDatabase.getInstance(this).removeFavorite(song.getId());
                song.setFavorite(false);
                invalidateOptionsMenu();
                ToastUtils.showToast(this, getString(R.string.toast_remove_favorite, song.getName()));
                break;
            }
            case R.id.menu_unfavorite: {
                FavoriteDatabase.getInstance(this).addFavorite(song);
                song.setFavorite(true);
                invalidateOptionsMenu();
                ToastUtils.showToast(this, getString(R.string.toast_added_favorite, song.getName()));
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the contact picked after pickContact, which uses the same code 6005. An OK result
     * with no data returns silently. Any other failure ends in the error toast.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 6005) {
            if (data == null) return;
            boolean ok = false;
            try {
                if (!StringUtils.isEmpty(song.getFilePath())) {
                    String fileName = new File(song.getFilePath()).getName();
                    // The local copy is located the same way everywhere in this class. From Q the
                    // file name is looked up through the MediaStore; before Q it is checked in the
                    // download directory.
                    File file = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        ? RingtoneSetter.findRingtoneFile(getContentResolver(), fileName)
                        : new File(UriPathResolver.getDownloadDir(this), fileName);
                    if (file != null && file.exists()) {
                        Uri contactUri = data.getData();
                        // Only a positive id from the picked contact URI is used. A zero or
                        // negative id leaves ok false.
                        long id = ContactRingtones.queryMediaIdFromUri(getContentResolver(), contactUri);
                        if (id > 0L) {
                            ok = ContactRingtones.setContactRingtoneFromFile(getContentResolver(), id, file);
                        }
                    }
                }
            } catch (Throwable ignore) {

            }
            if (ok) {
                showSuccessDialog(R.string.toast_set_as_ringtone_contact);
            } else {
                ToastUtils.showToast(this, R.string.toast_error);
            }
        }
    }

    @Override public void onClick(View v) {
        // The id is kept for later steps. getPermissionMessage, getRequiredPermissions and
        // onPermissionStateChanged all branch on it, so it must be set before
        // checkPermissionAndLoad runs.
        clickedViewId = v.getId();
        switch (clickedViewId) {
            case R.id.btn_play: {
                // A source that is already prepared is only resumed, with no new load and no
                // loading dialog.
                if (mediaPlayer.isPrepared()) {
                    mediaPlayer.start();
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    break;
                }
                // When offline, play is blocked only for an empty or http path. A local path still
                // reaches startPlayback and can play without network.
                if (!NetworkUtils.isOnline(this)) {
                    if (StringUtils.isEmpty(song.getFilePath()) || StringUtils.startsWith(song.getFilePath(), "http")) {
                        ToastUtils.showToast(this, R.string.toast_no_internet_connection);
                        return;
                    }
                }
                // The dialog is reused while it exists. onDismissed and hideLoading clear the
                // field, so the next play builds a new one.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this);
                }
                loadingDialog.show(this, 10000L);
                startPlayback();
                break;
            }
            case R.id.btn_pause: {
                mediaPlayer.pause();
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                break;
            }
            // Opens the promoted app if it can be launched; otherwise shows its install dialog. An
            // empty stored package makes the click do nothing.
            case R.id.btn_cutter: {
                String promoApp = PrefsUtil.getTrimmedString(this, promoPkgKey, "");
                if (!StringUtils.isEmpty(promoApp)) {
                    if (PackageUtils.hasLaunchIntent(this, promoApp)) {
                        PackageUtils.launchPackage(this, promoApp);
                    } else {
                        showPromoDialog(promoApp);
                    }
                }
                break;
            }
            // Download and all set-as buttons go through the permission step before any action.
            default: {
                checkPermissionAndLoad();
                break;
            }
        }
    }

    /**
     * For the contact button, an explanation of the contact permission is put before the base
     * message, separated by a blank line.
     */
    @Override protected String getPermissionMessage() {
        if (clickedViewId == R.id.btn_set_as_contact) {
            return new StringBuilder()
                .append(getString(R.string.dialog_message_grant_contact)).append("\n\n")
                .append(super.getPermissionMessage())
                .toString();
        }

        return super.getPermissionMessage();
    }

    /**
     * The contact action asks for contact permissions plus storage. From Q only read storage is
     * added. Before Q, write storage is also requested, matching the direct file writes that
     * DownloadTask makes there.
     */
    @Override protected String[] getRequiredPermissions() {
        if (clickedViewId == R.id.btn_set_as_contact) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return new String[]{
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                };
            }
            return new String[]{
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        return super.getRequiredPermissions();
    }

    /**
     * A denial does nothing. On a grant, the button stored in clickedViewId decides the action,
     * and the dialog resources are set first because showConfirmDialog reads them.
     */
    @Override protected void onPermissionStateChanged(boolean granted) {

        if (!granted) {
            return;
        }
        File file = null;
        if (!StringUtils.isEmpty(song.getFilePath())) {
            String fileName = new File(song.getFilePath()).getName();
            file = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ? RingtoneSetter.findRingtoneFile(getContentResolver(), fileName)
                : new File(UriPathResolver.getDownloadDir(this), fileName);
        }

        switch (clickedViewId) {
            case R.id.btn_download: {
                iconRes = R.drawable.ic_download_lalyer;
                messageRes = R.string.dialog_message_download_file;

                // An existing local copy is reported by name, and no download starts.
                if (file != null && file.exists()) {
                    ToastUtils.showToast(this, getString(R.string.toast_file_exists, file.getName()));
                    return;
                }

                if (NetworkUtils.isOnline(this)) {
                    downloadFile();
                } else {
                    ToastUtils.showToast(this, R.string.toast_no_internet_connection);
                }
                break;
            }
            // The three sound buttons differ only in icon and action text. The shared message is
            // formatted with actionRes in showConfirmDialog, and the icon later chooses the sound
            // type in applyToTarget.
            case R.id.btn_set_as_ringtone: {
                iconRes = R.drawable.ic_set_as_phone_ringtone_layer;
                messageRes = R.string.dialog_message_set_as_ringtone;
                actionRes = R.string.text_set_as_ringtone;
                setAsSound(file);
                break;
            }
            case R.id.btn_set_as_notification: {
                iconRes = R.drawable.ic_set_as_notification_layer;
                messageRes = R.string.dialog_message_set_as_ringtone;
                actionRes = R.string.text_set_as_notification;
                setAsSound(file);
                break;
            }
            case R.id.btn_set_as_alarm: {
                iconRes = R.drawable.ic_set_as_alarm_layer;
                messageRes = R.string.dialog_message_set_as_ringtone;
                actionRes = R.string.text_set_as_alarm;
                setAsSound(file);
                break;
            }
            case R.id.btn_set_as_contact: {
                iconRes = R.drawable.ic_set_as_contact_layer;
                messageRes = R.string.dialog_message_set_as_contact;

                // With a local file, the contact picker opens after confirmation. Without one, the
                // song is downloaded first and the picker opens when the download succeeds.
                if (file != null && file.exists()) {
                    showConfirmDialog(new ConfirmAction() {
                        @Override public void onConfirm() {
                            pickContact();
                        }
                    });
                } else {
                    if (NetworkUtils.isOnline(this)) {
                        downloadAndPickContact();
                    } else {
                        ToastUtils.showToast(this, R.string.toast_no_internet_connection);
                    }
                }
                break;
            }
        }
    }

    /**
     * Only user drags seek the player. The ticker's setProgress calls arrive with fromUser false,
     * so they do not seek back into the player.
     */
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {
        //donothing
    }

    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        //donothing
    }

    private int clickedViewId;
    private LoadingDialog loadingDialog;

    /**
     * Clears the reference so a dismissed loading dialog is not reused on the next play.
     */
    @Override public void onDismissed(AutoDismissDialog dialog) {
        loadingDialog = null;
    }

    /**
     * Any playback error shows a toast and closes the loading dialog.
     */
    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
        ToastUtils.showToast(this, R.string.toast_cant_play_music);
        hideLoading();
        return false;
    }

    /**
     * Duration and seek-bar range are both in milliseconds, matching getPosition in the ticker;
     * the end label is in seconds. For example, 30500 ms shows "00:30" with max 30500. Any throw
     * here is swallowed, which leaves the loading dialog open.
     */
    @Override public void onPrepared(MediaPlayer mp) {
        try {
            int duration = mediaPlayer.getDuration();
            startTimeView.setText(DateUtils.formatElapsedTime(0L));
            endTimeView.setText(DateUtils.formatElapsedTime(duration / 1000));
            seekBar.setMax(duration);
            mediaPlayer.start();
            // The ticker starts only once playback has begun, and onDestroy stops it.
            progressUpdater.start();

            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);

            hideLoading();
        } catch (Throwable ignore) {

        }
    }

    /**
     * The field is cleared only after a successful dismiss.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * With a known path, the player is released first so every start begins from a fresh source.
     * An http path is streamed. A local file is played through the MediaStore URI built from the
     * file's media row id from Q on, or by absolute path before Q. A non-http path with no local
     * file is streamed only when online.
     */
    private void startPlayback() {
        if (!StringUtils.isEmpty(song.getFilePath())) {
            File file = null;
            try {
                if (!StringUtils.isEmpty(song.getFilePath())) {
                    String fileName = new File(song.getFilePath()).getName();
                    file = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        ? RingtoneSetter.findRingtoneFile(getContentResolver(), fileName)
                        : new File(UriPathResolver.getDownloadDir(this), fileName);
                }
                // The player is released before every new source is set, including after a failed
                // lookup above.
                mediaPlayer.release();
                if (StringUtils.startsWith(song.getFilePath(), "http")) {
                    mediaPlayer.playFromPath(song.getFilePath(), false, true);
                } else {
                    if (file != null && file.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // From Q the file is played through its MediaStore row, found by
                            // absolute path, rather than opened by path.
                            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContactRingtones.queryMediaId(getContentResolver(), file.getAbsolutePath()));
                            mediaPlayer.playFromUri(this, uri, false, true);
                        } else {
                            mediaPlayer.playFromPath(file.getAbsolutePath(), false, true);
                        }
                    } else if (NetworkUtils.isOnline(this)) {
                        mediaPlayer.playFromPath(song.getFilePath(), false, true);
                    } else {
                        ToastUtils.showToast(this, R.string.toast_no_internet_connection);
                        hideLoading();
                    }
                }
            } catch (Throwable e) {
                ToastUtils.showToast(this, R.string.toast_cant_play_music);
                hideLoading();
            }
        } else {
            // With no path yet, the song's playable URL is fetched by id off the main thread. A
            // non-empty result is stored on the song, so later presses and file lookups use it,
            // and playback continues in onPrepared. An empty result shows the error toast and
            // closes the loading dialog.
            TaskRunner.execute(new SongUrlTask(new SongUrlTask.Callback() {
                @Override public void onResult(String songUrl) {
                    try {
                        System.err.println("devtag: ccccccccc: " + songUrl);
                        if (!StringUtils.isEmpty(songUrl)) {
                            song.setFilePath(songUrl);
                            mediaPlayer.playFromPath(songUrl, false, true);
                        } else {
                            ToastUtils.showToast(RingtoneActivity.this, R.string.toast_cant_play_music);
                            hideLoading();
                        }
                    } catch (Throwable ignore) {
                        //do nothing
                    }
                }
            }, song.getId()), new Void[0]);
        }
    }

    /**
     * Builds the install prompt for the promoted package from the stored icon and title. The
     * dialog cannot be cancelled by back or outside touch. Only the close image dismisses it; both
     * the ok and install buttons open the store page and leave it showing.
     */
    private void showPromoDialog(final String packageName) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_layout_promo_app, null);
        final ImageView imgCover = contentView.findViewById(R.id.img_cover);
        final TextView textTitle = contentView.findViewById(R.id.text_title);
        String icon = PrefsUtil.getTrimmedString(this, promoIconKey, "");
        String title = PrefsUtil.getTrimmedString(this, promoTitleKey, "");

        if (!StringUtils.startsWith(icon, "http://")) {
            ImageLoader.getInstance().displayImage(icon, imgCover);
        }

        if (!StringUtils.isEmpty(title)) {
            textTitle.setText(StringUtils.clean(title));
        }

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setCancelable(false)
            .setView(contentView)
            .create();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    int id = v.getId();
                    if (id == R.id.img_close) {
                        dialog.dismiss();
                    } else {
                        PackageUtils.openStorePage(RingtoneActivity.this, packageName);
                    }
                } catch (Throwable e) {
                    //do nothing
                }
            }
        };

        contentView.findViewById(R.id.img_close).setOnClickListener(clickListener);
        contentView.findViewById(R.id.btn_ok).setOnClickListener(clickListener);
        contentView.findViewById(R.id.btn_install).setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * After confirmation, the song is downloaded into the download directory. The progress dialog
     * is shown and dismissed only while the activity is alive. On success, an optional ad runs
     * first, and the set-as dialog opens once it closes. A null or missing file shows the error
     * toast.
     */
    private void downloadFile() {
        showConfirmDialog(new ConfirmAction() {
            @Override public void onConfirm() {
                File downloadDir = UriPathResolver.getDownloadDir(RingtoneActivity.this);
                TaskRunner.execute(new DownloadTask(getContentResolver(), song, downloadDir, new DownloadTask.DownloadListener() {
                    LoadingDialog dialog;

                    @Override public void onStart() {
                        if (!ActivityStateUtils.isFinishingOrDestroyed(RingtoneActivity.this)) {
                            dialog = new LoadingDialog(RingtoneActivity.this, R.layout.dialog_file_downloading);
                            dialog.show(null, false);
                        }
                    }

                    public void onFinish(final File file) {
                        if (!ActivityStateUtils.isFinishingOrDestroyed(RingtoneActivity.this)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        if (file != null && file.exists()) {
                            showAdOptional(new AdCallback() {
                                @Override public void onAdClosed(AdNetwork network) {
                                    if (!ActivityStateUtils.isFinishingOrDestroyed(RingtoneActivity.this)) {
                                        try {
                                            showSetAsDialog(file);
                                        } catch (Throwable ignore) {
                                            //donothing
                                        }
                                    }
                                }
                            }, isAdReady(200, 3));
                        } else {
                            ToastUtils.showToast(RingtoneActivity.this, R.string.toast_error);
                        }
                    }
                }), new Void[0]);
            }
        });
    }

    /**
     * Lets the user pick a target for a freshly downloaded file. The dialog is dismissed before
     * any action. The sound buttons set only iconRes, which is enough for applyToTarget, and skip
     * the confirm step. The contact button goes straight to the picker. The close image matches no
     * case, so it only dismisses.
     */
    private void showSetAsDialog(final File file) {

        View contentView = getLayoutInflater().inflate(R.layout.dialog_set_as, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setView(contentView)
            .create();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Throwable ignore) {
                    //donothing
                }
                switch (v.getId()) {
                    case R.id.btn_set_as_ringtone: {

                        iconRes = R.drawable.ic_set_as_phone_ringtone_layer;
                        applySound(file, false);
                        break;
                    }
                    case R.id.btn_set_as_notification: {
                        iconRes = R.drawable.ic_set_as_notification_layer;
                        applySound(file, false);
                        break;
                    }
                    case R.id.btn_set_as_alarm: {
                        iconRes = R.drawable.ic_set_as_alarm_layer;
                        applySound(file, false);
                        break;
                    }
                    case R.id.btn_set_as_contact: {
                        pickContact();
                        break;
                    }
                }
            }
        };

        contentView.findViewById(R.id.img_close).setOnClickListener(clickListener);
        contentView.findViewById(R.id.btn_set_as_ringtone).setOnClickListener(clickListener);
        contentView.findViewById(R.id.btn_set_as_contact).setOnClickListener(clickListener);
        contentView.findViewById(R.id.btn_set_as_notification).setOnClickListener(clickListener);
        contentView.findViewById(R.id.btn_set_as_alarm).setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * Same download flow as downloadFile, but success opens the contact picker directly, with no
     * ad or set-as dialog.
     */
    private void downloadAndPickContact() {
        showConfirmDialog(new ConfirmAction() {
            @Override public void onConfirm() {
                File downloadDir = UriPathResolver.getDownloadDir(RingtoneActivity.this);
                TaskRunner.execute(new DownloadTask(getContentResolver(), song, downloadDir, new DownloadTask.DownloadListener() {
                    LoadingDialog dialog;

                    @Override public void onStart() {
                        if (!ActivityStateUtils.isFinishingOrDestroyed(RingtoneActivity.this)) {
                            dialog = new LoadingDialog(RingtoneActivity.this, R.layout.dialog_file_downloading);
                            dialog.show(null, false);
                        }
                    }

                    public void onFinish(File file) {
                        if (!ActivityStateUtils.isFinishingOrDestroyed(RingtoneActivity.this)) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        if (file != null && file.exists()) {
                            pickContact();
                        } else {
                            ToastUtils.showToast(RingtoneActivity.this, R.string.toast_error);
                        }
                    }
                }), new Void[0]);
            }
        });
    }

    /**
     * The request code 6005 ties the result to onActivityResult. If the picker cannot be started,
     * the error toast is shown instead.
     */
    private void pickContact() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(ContactsContract.Contacts.CONTENT_URI,
                ContactsContract.Contacts.CONTENT_TYPE);
            startActivityForResult(intent, 6005);
        } catch (Throwable ignore) {
            ToastUtils.showToast(this, R.string.toast_error);
        }
    }

    /**
     * Saves the current system default for the type under its own key, but only when nothing is
     * stored or the stored URI no longer plays. For example, if default A is stored and still
     * playable, setting sound B later keeps A rather than overwriting it.
     */
    private void recordDefaultSound(int type) {
        switch (type) {
            case RingtoneManager.TYPE_ALARM: {
                String path = PrefsUtil.getTrimmedString(this, "DEFAULT_ALARM", null);
                if (StringUtils.isEmpty(path) || !RingtoneSetter.isPlayableUri(this, Uri.parse(path))) {
                    PrefsUtil.writeString(this, "DEFAULT_ALARM", RingtoneSetter.getDefaultRingtonePath(this, type));
                }
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                String path = PrefsUtil.getTrimmedString(this, "DEFAULT_RINGTONE", null);
                if (StringUtils.isEmpty(path) || !RingtoneSetter.isPlayableUri(this, Uri.parse(path))) {
                    PrefsUtil.writeString(this, "DEFAULT_RINGTONE", RingtoneSetter.getDefaultRingtonePath(this, type));
                }
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                String path = PrefsUtil.getTrimmedString(this, "DEFAULT_NOTIFICATION", null);
                if (StringUtils.isEmpty(path) || !RingtoneSetter.isPlayableUri(this, Uri.parse(path))) {
                    PrefsUtil.writeString(this, "DEFAULT_NOTIFICATION", RingtoneSetter.getDefaultRingtonePath(this, type));
                }
                break;
            }
        }
    }

    /**
     * Set-as from the main buttons always confirms first.
     */
    private void setAsSound(final File file) {
        applySound(file, true);
    }

    /**
     * From M, writing a system sound needs the write-settings grant. Without it, the settings
     * dialog is shown and nothing else happens.
     */
    private void applySound(final File file, boolean confirmFirst) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            showWriteSettingsDialog();
            return;
        }

        // When confirmFirst is true a confirm dialog comes first. When false, the user has already
        // chosen in the set-as dialog and the sound is applied directly. In both cases a missing
        // file is downloaded first, but only when online.
        if (confirmFirst) {
            showConfirmDialog(new ConfirmAction() {
                @Override public void onConfirm() {
                    if (file != null && file.exists()) {
                        applyToTarget(file);
                    } else {
                        if (NetworkUtils.isOnline(RingtoneActivity.this)) {
                            downloadForSetting();
                        } else {
                            ToastUtils.showToast(RingtoneActivity.this, R.string.toast_no_internet_connection);
                        }
                    }
                }
            });
        } else {
            if (file != null && file.exists()) {
                applyToTarget(file);
            } else {
                if (!NetworkUtils.isOnline(this)) {
                    ToastUtils.showToast(this, R.string.toast_no_internet_connection);
                } else {
                    downloadForSetting();
                }
            }
        }
    }

    /**
     * Downloads the song, then applies it to the target that iconRes held when the download began.
     * A failed download shows the error toast.
     */
    private void downloadForSetting() {
        File downloadDir = UriPathResolver.getDownloadDir(RingtoneActivity.this);
        TaskRunner.execute(new DownloadTask(getContentResolver(), song, downloadDir, new DownloadTask.DownloadListener() {
            LoadingDialog dialog;

            @Override public void onStart() {
                if (!ActivityStateUtils.isFinishingOrDestroyed(RingtoneActivity.this)) {
                    dialog = new LoadingDialog(RingtoneActivity.this, R.layout.dialog_file_downloading);
                    dialog.show(null, false);
                }
            }

            public void onFinish(File file) {
                if (!ActivityStateUtils.isFinishingOrDestroyed(RingtoneActivity.this)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                if (file != null && file.exists()) {
                    applyToTarget(file);
                } else {
                    ToastUtils.showToast(RingtoneActivity.this, R.string.toast_error);
                }
            }
        }), new Void[0]);
    }

    /**
     * The sound type is chosen by iconRes, not by a separate flag. Any value other than the three
     * set-as icons leaves ok false and ends in the error toast. recordDefaultSound runs before the
     * new sound is written, so the previous default is recorded first.
     */
    private void applyToTarget(File file) {
        try {
            boolean ok = false;
            // successMessageRes stays 0 only when no case matched, and then ok is false, so 0 is
            // never shown.
            int successMessageRes = 0;
            switch (iconRes) {
                case R.drawable.ic_set_as_phone_ringtone_layer: {
                    recordDefaultSound(RingtoneManager.TYPE_RINGTONE);
                    successMessageRes = R.string.toast_set_as_ringtone;
                    ok = RingtoneSetter.setRingtoneFromFile(this, RingtoneManager.TYPE_RINGTONE, file);
                    break;
                }
                case R.drawable.ic_set_as_notification_layer: {
                    recordDefaultSound(RingtoneManager.TYPE_NOTIFICATION);
                    successMessageRes = R.string.toast_set_as_notification;
                    ok = RingtoneSetter.setRingtoneFromFile(this, RingtoneManager.TYPE_NOTIFICATION, file);
                    break;
                }
                case R.drawable.ic_set_as_alarm_layer: {
                    recordDefaultSound(RingtoneManager.TYPE_ALARM);
                    successMessageRes = R.string.toast_set_as_alarm;
                    ok = RingtoneSetter.setRingtoneFromFile(this, RingtoneManager.TYPE_ALARM, file);
                    break;
                }

            }
            if (ok) {
                showSuccessDialog(successMessageRes);
            } else {
                ToastUtils.showToast(this, R.string.toast_error);
            }
        } catch (Throwable ignore) {
            ToastUtils.showToast(this, R.string.toast_error);
        }
    }

    /**
     * Builds the confirm dialog from iconRes, messageRes and actionRes. Only the set-as message
     * takes actionRes as a format argument. Close and ok both dismiss, but only ok runs the
     * action. A throw while building shows no dialog and runs no action.
     */
    private void showConfirmDialog(final ConfirmAction action) {
        try {
            View contentView = getLayoutInflater().inflate(R.layout.dialog_confirm_view, null, false);
            ImageView imgIcon = contentView.findViewById(R.id.img_icon);
            TextView textMessage = contentView.findViewById(R.id.text_title);
            View imgClose = contentView.findViewById(R.id.img_close);
            TextView btnOk = contentView.findViewById(R.id.btn_ok);

            imgIcon.setImageResource(iconRes);
            if (messageRes == R.string.dialog_message_set_as_ringtone) {
                textMessage.setText(getString(messageRes, getString(actionRes)));
            } else {
                textMessage.setText(messageRes);
            }

            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(contentView)
                .create();

            View.OnClickListener onClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Throwable ignore) {
                        //do nothing
                    }

                    if (v.getId() == R.id.btn_ok && action != null) {
                        action.onConfirm();
                    }
                }
            };

            imgClose.setOnClickListener(onClickListener);
            btnOk.setOnClickListener(onClickListener);

            dialog.show();
        } catch (Throwable ignore) {
            //do nothing
        }
    }

    /**
     * Reuses the confirm layout with a check icon, a done button, a visible rate button and a rate
     * line added under the message. It cannot be cancelled by back or outside touch. Done may show
     * an ad before dismissing. Rate opens this app's store page and keeps the dialog open. Close
     * only dismisses.
     */
    private void showSuccessDialog(int messageRes) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_confirm_view, null, false);
        ImageView imgIcon = contentView.findViewById(R.id.img_icon);
        TextView textMessage = contentView.findViewById(R.id.text_title);
        View imgClose = contentView.findViewById(R.id.img_close);
        TextView btnOk = contentView.findViewById(R.id.btn_ok);
        TextView btnRate = contentView.findViewById(R.id.btn_rate);
        btnRate.setVisibility(View.VISIBLE);

        imgIcon.setImageResource(R.drawable.ic_check_circle_24dp);
        btnOk.setText(R.string.dialog_button_done);
        textMessage.setText(getString(messageRes) + "\n\n" + getString(R.string.dialog_message_rate2));
        textMessage.setGravity(Gravity.CENTER);

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setCancelable(false)
            .setView(contentView)
            .create();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok: {
                        showAdOptional(null, isAdReady(200, 3));
                        dismissDialog();
                        break;
                    }
                    case R.id.btn_rate: {
                        PackageUtils.openStorePage(RingtoneActivity.this, "com.daldeza.mp3ringtones");
                        break;
                    }
                    default: {
                        dismissDialog();
                        break;
                    }
                }
            }

            private void dismissDialog() {
                try {
                    dialog.dismiss();
                } catch (Throwable ignore) {
                    //do nothing
                }
            }
        };

        imgClose.setOnClickListener(onClickListener);
        btnOk.setOnClickListener(onClickListener);
        btnRate.setOnClickListener(onClickListener);

        dialog.show();
    }

    /**
     * Work to run only when the user presses ok in showConfirmDialog.
     */
    private interface ConfirmAction {
        void onConfirm();
    }

    /**
     * Created with the activity, given its callbacks in onCreate and released in onDestroy.
     */
    private final MusicPlayer mediaPlayer = new MusicPlayer();

    // Periodically refreshes the elapsed time and the seek bar while playing
    private final TickHandler progressUpdater = new TickHandler(new TickHandler.Tick() {
        @Override public void onTick() {
            try {
                // Position is in milliseconds, like the seek-bar range set in onPrepared. For
                // example, 61500 ms sets the label to "01:01" and the progress to 61500.
                int position = mediaPlayer.getPosition();
                startTimeView.setText(DateUtils.formatElapsedTime(position / 1000));
                seekBar.setProgress(position);
            } catch (Throwable ignore) {
            }
        }
    });

    /**
     * Resolves the song's download link and saves the file. Being a static nested class, it holds
     * no implicit reference to the activity; only the listener does. The listener's onStart runs
     * before the background work and onFinish after it, both on the main thread as AsyncTask does,
     * so they can touch dialogs.
     */
    private static class DownloadTask extends AsyncTask<Void, Void, File> {
        private ContentResolver resolver;
        private SongModel song;
        private File targetDir;

        interface DownloadListener {
            void onStart();

            void onFinish(File file);
        }

        private DownloadListener listener;

        DownloadTask(ContentResolver resolver, SongModel song, File targetDir, DownloadListener listener) {
            this.resolver = resolver;
            this.song = song;
            this.targetDir = targetDir;
            this.listener = listener;
        }

        /**
         * Lets the caller show its progress dialog before the background work begins.
         */
        @Override protected void onPreExecute() {
            if (listener != null) {
                listener.onStart();
            }
        }

        @Override protected File doInBackground(Void... params) {
            return download(params);
        }

        protected void onPostExecute(File file) {
            notifyResult(file);
        }

        /**
         * Reads the "link" field from the song detail response, then downloads it only when no
         * local copy exists; an existing copy is returned with no network use. An empty response
         * or link returns null. A non-200 reply returns target as located, which may be null or a
         * file that does not exist, so callers check exists before use.
         */
        protected File download(Void... params) {
            File target = null;
            Uri uri = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            // The song detail is fetched by id.
            String response = ApiClient.fetch(ApiUrlBuilder.songDetailUrl(song.getId()));

            if (!StringUtils.isEmpty(response)) {
                try {
                    JSONObject object = new JSONObject(response);
                    String songUrl = object.optString("link");
                    if (!StringUtils.isEmpty(songUrl)) {
                        // The link is stored on the song object the activity holds, so later
                        // lookups after this task find the same file name.
                        song.setFilePath(songUrl);
                        // The saved file is named after the last path segment of the link. Every
                        // later lookup derives the same name from song.getFilePath(), so the link
                        // is stored on the song above for those lookups to match.
                        String fileName = new File(songUrl).getName();
                        target = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            ? RingtoneSetter.findRingtoneFile(resolver, fileName)
                            : new File(targetDir, fileName);
                        if (target == null || !target.exists()) {
                            URL url = new URL(songUrl);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            // Connect and read each time out after 15000 ms, and a timeout lands
                            // in the catch below.
                            connection.setConnectTimeout(15000);
                            connection.setReadTimeout(15000);
                            connection.setDoInput(true);
                            connection.connect();

                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                inputStream = new BufferedInputStream(connection.getInputStream());


                                // From Q a new audio row is inserted under the app's ringtone
                                // directory, and the bytes are written through the resolver. The
                                // file is then looked up by name again to get the File to return.
                                // If the insert returns null, nothing is written and target stays
                                // as it was.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ContentValues cv = new ContentValues();
                                    cv.put(MediaStore.MediaColumns.RELATIVE_PATH, RingtoneStorage.ringtoneDirPath);
                                    cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                                    cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                                    uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
                                    if (uri != null) {
                                        outputStream = resolver.openOutputStream(uri);
                                        StreamUtils.copy(inputStream, outputStream, 16 * 1024);
                                        target = RingtoneSetter.findRingtoneFile(resolver, fileName);
                                    }
                                } else {
                                    // Before Q the bytes go straight to the file in the download
                                    // directory.
                                    outputStream = new FileOutputStream(target);
                                    StreamUtils.copy(inputStream, outputStream, 16 * 1024);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // A copy cut short leaves nothing to be taken for the song: the new media row
                    // (from Q on) or the partly written file is removed.
                    if (uri != null) {
                        resolver.delete(uri, null, null);
                    } else if (target != null) {
                        target.delete();
                    }
                }

                // Both streams are closed on success and after a caught error alike. Any exception
                // inside the block leaves target as it was at that point, without its file.
                IoUtils.close(inputStream);
                IoUtils.close(outputStream);
            }

            return target;
        }

        /**
         * A null listener makes the result go unreported.
         */
        protected void notifyResult(final File file) {
            if (listener != null) {
                listener.onFinish(file);
            }
        }
    }
}
