/*
 * Hosts the main screen: a toolbar with a navigation drawer, and a ViewPager of ringtone tabs
 * supplied by RingtonePagerAdapter. Every page change goes through onPageChanged, which records
 * currentTabIndex and pauses the SongsTabView of every other page; onPause and onDestroy pause all
 * of them. Drawer items open links, the downloaded screen, the system sound settings or a reset
 * flow. Reset items show only when a default URI was saved under their key, and on API 23 and
 * later resetting first needs write-settings access. Back closes the drawer first, then tries an
 * ad, then falls back to a rate dialog.
 */
package com.daldeza.mp3ringtones.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.model.RingtoneTab;
import com.daldeza.mp3ringtones.tabview.SongsTabView;
import com.daldeza.mp3ringtones.ui.KeyboardResizeHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdChain;
import unnamed.AdConfig;
import unnamed.AdNetwork;
import unnamed.ActivityStateUtils;
import unnamed.PackageUtils;
import unnamed.PrefsUtil;
import unnamed.RingtonePagerAdapter;
import unnamed.RingtoneSetter;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class MainActivity extends PermissionActivity implements View.OnClickListener,
        NavigationView.OnNavigationItemSelectedListener {

    protected DrawerLayout drawerLayout;
    protected NavigationView navigationView;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private RingtonePagerAdapter pagerAdapter;
    private final View.OnClickListener drawerCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        }
    };

    /**
     * -1 means no page has been recorded yet. The first onPageChanged passes it to setTabSelected
     * before reading the real current page.
     */
    private int currentTabIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);

        // The subclass refreshes the reset items every time the drawer opens, so a default saved
        // since the last opening shows without a restart.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                updateResetItemsVisibility();
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.view_pager);

        // Each tab gets a label and two ints that go to the adapter unchanged. Three tabs share
        // 1006 and differ only in the second value.
        List<RingtoneTab> list = new ArrayList<>();
        list.add(new RingtoneTab(
                getString(R.string.label_ringtone_favorite),
                1000, 0));
        list.add(new RingtoneTab(
                getString(R.string.label_ringtone_by_cate),
                1005, 0));
        list.add(new RingtoneTab(
                getString(R.string.label_ringtone_new),
                1006, 49));
        list.add(new RingtoneTab(
                getString(R.string.label_ringtone_most_download),
                1007, 0));
        list.add(new RingtoneTab(
                getString(R.string.label_ringtone_iphone),
                1006, 35));
        // The global tab is added only if AdConfig.globalEnabled is true at creation, so the list
        // holds 5 or 6 tabs.
        if (AdConfig.globalEnabled) {
            list.add(new RingtoneTab(
                    getString(R.string.label_ringtone_global),
                    1006, 28));
        }
        pagerAdapter = new RingtonePagerAdapter(this, list);
        viewPager.setAdapter(pagerAdapter);
        // The screen opens on index 2, the third tab added above (label_ringtone_new).
        viewPager.setCurrentItem(2);
        // A limit equal to the tab count keeps every page attached instead of letting ViewPager
        // destroy pages that are off screen. pauseOtherTabs and releaseTabs look pages up by
        // index, so this keeps those pages around for them.
        viewPager.setOffscreenPageLimit(list.size());
        // The tab strip takes its tabs and titles from the adapter set just above, and it follows
        // the pager's current item.
        tabLayout.setupWithViewPager(viewPager);

        setupAds();
        // Must run after the adapter is set and the first item is chosen, because setupNavigation
        // calls onPageChanged right away, and that reads viewPager and pagerAdapter.
        setupNavigation();

        keyboardResizeHelper = new KeyboardResizeHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on resume as well as on drawer open, so a saved default that changed while
        // this activity was paused shows correctly.
        updateResetItemsVisibility();
    }

    @Override
    protected void onPause() {
        // -1 matches no index, so every page's SongsTabView is paused before the superclass
        // pauses.
        pauseOtherTabs(-1);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Tabs are paused before super.onDestroy, while the adapter can still hand out the page
        // views.
        releaseTabs();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and ends it here, so no ad or dialog appears for
        // that press.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
                return;
            }
        }

        // Order of choice: a loaded interstitial is shown directly; if none is loaded, an ad chain
        // runs only when isAdReady(20, 3) and an ad config are both present; otherwise the rate
        // dialog decides. Only the ad chain branch starts ExitActivity and finishes, and only when
        // its ad closes.
        if (isAdLoaded()) {
            showInterstitialAd();
        } else if (isAdReady(20, 3) && hasAdConfig()) {
            showAdChain(new AdChain() {
                @Override
                public void onAdClosed(AdNetwork network) {
                    // The close callback can arrive after the activity is finishing or destroyed.
                    // Then it does nothing, so no exit screen is started from a dead activity.
                    if (!ActivityStateUtils.isFinishingOrDestroyed(MainActivity.this)) {
                        startActivity(new Intent(MainActivity.this, ExitActivity.class));
                        finish();
                    }
                }
            });
        } else {
            showRateDialog();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer closes for every click, including ids that have no case below.
        drawerLayout.closeDrawers();
        switch (menuItem.getItemId()) {
            case R.id.drawer_moreapp: {
                PackageUtils.openWebPage(MainActivity.this, getString(R.string.text__publisher_name));
                break;
            }
            case R.id.drawer_share: {
                // Shares a web link built from this app's package name.
                shareText(PackageUtils.buildWebUri("com.daldeza.mp3ringtones"));
                break;
            }
            case R.id.drawer_favorite: {
                // The favorite item opens this app's own store page.
                PackageUtils.openStorePage(MainActivity.this, "com.daldeza.mp3ringtones");
                break;
            }
            case R.id.drawer_feedback: {
                sendFeedbackEmail();
                break;
            }
            case R.id.drawer_policy: {
                PackageUtils.openUriInStore(MainActivity.this,
                        getString(R.string.text_publisher_policy));
                break;
            }
            case R.id.drawer_ringtone_downloaded: {
                startActivity(new Intent(this, DownloadedActivity.class));
                break;
            }
            case R.id.drawer_reset_ringtone: {
                requestReset(RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case R.id.drawer_reset_notification: {
                requestReset(RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case R.id.drawer_reset_alarm: {
                requestReset(RingtoneManager.TYPE_ALARM);
                break;
            }
            case R.id.drawer_about: {
                showAboutDialog();
                break;
            }
            case R.id.drawer_sound_setting: {
                try {
                    // Some devices have no activity for this action and startActivity throws. The
                    // error is caught and a toast shows instead of a crash.
                    startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Throwable e) {
                    ToastUtils.showToast(MainActivity.this, R.string.toast_error);
                }
                break;
            }
        }
        // Returning false means the clicked item is not shown as the selected item in the drawer.
        return false;
    }

    /**
     * A reset item is visible only when a non-empty string is saved under its key. The default
     * null from readString counts as empty, so items never saved stay hidden.
     */
    private void updateResetItemsVisibility() {
        if (navigationView == null) {
            return;
        }
        Menu menu = navigationView.getMenu();
        if (menu == null) {
            return;
        }
        // Any exception during the lookup leaves the items as they were.
        try {
            MenuItem resetRingtone = menu.findItem(R.id.drawer_reset_ringtone);
            MenuItem resetNotification = menu.findItem(R.id.drawer_reset_notification);
            MenuItem resetAlarm = menu.findItem(R.id.drawer_reset_alarm);
            if (resetRingtone != null) {
                String savedDefault = PrefsUtil.readString(this,
                        "DEFAULT_RINGTONE", null);
                resetRingtone.setVisible(!StringUtils.isEmpty(savedDefault));
            }
            if (resetNotification != null) {
                String savedDefault = PrefsUtil.readString(this,
                        "DEFAULT_NOTIFICATION", null);
                resetNotification.setVisible(!StringUtils.isEmpty(savedDefault));
            }
            if (resetAlarm != null) {
                String savedDefault = PrefsUtil.readString(this,
                        "DEFAULT_ALARM", null);
                resetAlarm.setVisible(!StringUtils.isEmpty(savedDefault));
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    private void requestReset(int type) {
        // From API 23, changing system sounds needs write-settings access, granted on a system
        // screen. Without it the user is sent there and nothing is reset, so the drawer item has
        // to be tapped again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(this)) {
            showWriteSettingsDialog();
        } else {
            showResetConfirmDialog(type);
        }
    }

    /**
     * One dialog covers all three types. Any type other than notification or alarm gets the
     * ringtone icon and text, the same fallback applyReset uses for its key.
     */
    private void showResetConfirmDialog(final int resetType) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_confirm_view, null, false);
        final ImageView img = layout.findViewById(R.id.img_icon);
        final TextView text = layout.findViewById(R.id.text_title);
        final View close = layout.findViewById(R.id.img_close);
        final TextView yes = layout.findViewById(R.id.btn_ok);

        if (resetType == RingtoneManager.TYPE_NOTIFICATION) {
            img.setImageResource(R.drawable.ic_set_as_notification_layer);
            text.setText(R.string.dialog_message_reset_notification);
        } else if (resetType == RingtoneManager.TYPE_ALARM) {
            img.setImageResource(R.drawable.ic_set_as_alarm_layer);
            text.setText(R.string.dialog_message_reset_alarm);
        } else {
            img.setImageResource(R.drawable.ic_set_as_phone_ringtone_layer);
            text.setText(R.string.dialog_message_reset_ringtone);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setView(layout).create();
        View.OnClickListener listener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both buttons dismiss first. Only btn_ok goes on to the reset; img_close just
                    // closes.
                    dialog.dismiss();
                } catch (Throwable e) {
                    // ignore
                }
                if (v.getId() == R.id.btn_ok) {
                    applyReset();
                }
            }

            // Uses the stored URI if it is non-empty and passes RingtoneSetter.isPlayableUri, otherwise
            // RingtoneSetter.getSystemDefaultUri(resetType). Any exception is swallowed, and then no
            // success dialog appears.
            private void applyReset() {
                try {
                    // The ringtone key and message are the defaults, kept for any type other than
                    // notification or alarm, matching the icon choice above.
                    String key = "DEFAULT_RINGTONE";
                    int msgRes = R.string.toast_reset_ringtone_successfully;
                    if (resetType == RingtoneManager.TYPE_NOTIFICATION) {
                        key = "DEFAULT_NOTIFICATION";
                        msgRes = R.string.toast_reset_notification_successfully;
                    } else if (resetType == RingtoneManager.TYPE_ALARM) {
                        key = "DEFAULT_ALARM";
                        msgRes = R.string.toast_reset_alarm_successfully;
                    }
                    String savedDefault = PrefsUtil.readString(MainActivity.this, key, null);
                    Uri defaultUri = null;
                    if (!StringUtils.isEmpty(savedDefault)) {
                        defaultUri = Uri.parse(savedDefault);
                        if (!RingtoneSetter.isPlayableUri(MainActivity.this, defaultUri)) {
                            defaultUri = null;
                        }
                    }
                    if (defaultUri == null) {
                        defaultUri = RingtoneSetter.getSystemDefaultUri(resetType);
                    }

                    // Example: if DEFAULT_ALARM holds a URI that no longer plays, it is dropped
                    // above, and the system default alarm URI for the type is what gets applied
                    // here.
                    RingtoneSetter.setDefaultRingtone(MainActivity.this, resetType, defaultUri);
                    showResetSuccessDialog(msgRes);
                } catch (Throwable e) {
                    // ignore
                }
            }
        };
        close.setOnClickListener(listener);
        yes.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Uses the same layout as the confirm dialog, showing a check icon and the given message. It
     * is not cancelable, so only its two buttons close it.
     */
    private void showResetSuccessDialog(final int msgRes) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_confirm_view, null, false);
        final ImageView img = layout.findViewById(R.id.img_icon);
        final TextView text = layout.findViewById(R.id.text_title);
        final View close = layout.findViewById(R.id.img_close);
        final TextView yes = layout.findViewById(R.id.btn_ok);

        img.setImageResource(R.drawable.ic_check_circle_24dp);
        text.setText(msgRes);
        text.setGravity(Gravity.CENTER);

        final AlertDialog dialog = new AlertDialog.Builder(this,
                R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false).setView(layout).create();
        View.OnClickListener listener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_ok falls through to img_close, so both dismiss the dialog and nothing else.
                switch (v.getId()) {
                    case R.id.btn_ok:
                    case R.id.img_close: {
                        try {
                            dialog.dismiss();
                        } catch (Throwable e) {
                            // ignore
                        }
                    }
                }
            }
        };
        close.setOnClickListener(listener);
        yes.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Reached on back when no ad path applies. Exit finishes the activity; OK opens the store page
     * and leaves this activity open.
     */
    private void showRateDialog() {
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this,
                R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.drawer_title_vote)
                .setMessage(R.string.dialog_message_rate)
                .setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageUtils.openStorePage(MainActivity.this, "com.daldeza.mp3ringtones");
                    }
                }).create();
        // The inherited showAdDialog gets the dialog and whether an interstitial is ready. The
        // dialog is shown here afterwards in either case.
        showAdDialog(dialog, isInterstitialReady());
        dialog.show();
    }

    private void showAboutDialog() {
        try {
            View view = getLayoutInflater().inflate(R.layout.dialog_layout_about_view, null);
            TextView textVersion = view.findViewById(R.id.app_version);
            // The version text is a fixed literal, not read from the installed package.
            textVersion.setText("1.2.4");

            final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this,
                    R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setView(view)
                    .create();

            // In this dialog, the btnFeedback button only dismisses it.
            view.findViewById(R.id.btnFeedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
            dialog.show();
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Pauses every page whose view is a SongsTabView. Null views and other view types fail the
     * instanceof check and are skipped. Unlike pauseOtherTabs, any exception is swallowed here.
     */
    private void releaseTabs() {
        try {
            final int size = pagerAdapter.getCount();
            for (int i = 0; i < size; i++) {
                View view = pagerAdapter.getItemView(i);
                if (view instanceof SongsTabView) {
                    ((SongsTabView) view).pause();
                }
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * Every page change of the pager goes through onPageChanged, and so does the opening page.
     */
    private void setupNavigation() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged();
            }
        });
        // The listener only fires on later changes, not for the page already set by
        // setCurrentItem(2), so the first page is handled by this direct call.
        onPageChanged();
    }

    /**
     * Example: moving from page 2 to page 4 unselects 2, records 4, selects 4, and pauses pages 0,
     * 1, 2, 3 and 5. Any exception stops the sequence partway and is swallowed.
     */
    public void onPageChanged() {
        try {
            setTabSelected(currentTabIndex, false);
            currentTabIndex = viewPager.getCurrentItem();
            setTabSelected(currentTabIndex, true);
            pauseOtherTabs(currentTabIndex);
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * tab is the one index left running; -1 pauses every page. Pages whose view is not a
     * SongsTabView are skipped. Exceptions are not caught here.
     */
    private void pauseOtherTabs(int tab) {
        final int size = pagerAdapter.getCount();
        for (int i = 0; i < size; i++) {
            if (i != tab) {
                View view = pagerAdapter.getItemView(i);
                if (view instanceof SongsTabView) {
                    ((SongsTabView) view).pause();
                }
            }
        }
    }

    private void setTabSelected(int index, boolean selected) {

    }
}
