/*
 * Shows the list of downloaded ringtones. The toolbar is set up with an up button and a title, and
 * then the inherited permission flow checks storage access. Its callback,
 * onPermissionStateChanged, fills the root view with a DownloadedTabView, or with a message and a
 * retry button. The tab view stays null until permission is granted, which is why onPause and
 * onDestroy check it before pausing it.
 */
package com.daldeza.mp3ringtones.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.tabview.DownloadedTabView;

import unnamed.DisplayUtils;

public class DownloadedActivity extends PermissionActivity {

    private ViewGroup contentRoot;
    private DownloadedTabView tabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar and root_view lookups below both come from this layout, which is shared with
        // SearchActivity.
        setContentView(R.layout.activity_songs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.drawer_title_ringtone_downloaded);
        }

        contentRoot = findViewById(R.id.root_view);
        // If the permissions are already held, the tab view is built during this call, before
        // setupAds. Otherwise a dialog is shown, and the answer arrives later through
        // onRequestPermissionsResult.
        checkPermissionAndLoad();
        setupAds();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. Closing is handed to the inherited finishAfterAd.
        finishAfterAd(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return createMenu(menu);
    }

    @Override
    protected void onPermissionStateChanged(boolean hasPermission) {
        if (hasPermission) {
            // A new tab view is built on each grant, for example after a retry. removeAllViews
            // drops whatever was there before, either an older tab view or the retry message and
            // button.
            tabView = new DownloadedTabView(this);
            contentRoot.removeAllViews();
            contentRoot.addView(tabView);
        } else {
            // 16 dp converted to pixels, used as bottom padding so the message sits apart from the
            // button below it.
            int dimenPadding = DisplayUtils.dpToPx(this, 16.0F);
            // add no view
            TextView textView = new TextView(this);
            textView.setGravity(Gravity.CENTER);
            textView.setText(R.string.text_no_items);
            // ARGB value with alpha ff, so the text colour is fully opaque.
            textView.setTextColor(0xfff5f5f5);
            textView.setPadding(0, 0, 0, dimenPadding);
            // add button
            Button button = new Button(this);
            button.setGravity(Gravity.CENTER);
            button.setText(R.string.dialog_button_try_again);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry runs the whole check again: if permission is still missing, the dialog
                    // is shown again instead of the system request going out directly.
                    checkPermissionAndLoad();
                }
            });

            contentRoot.removeAllViews();
            // The LinearLayout params expect root_view to be a LinearLayout. The children stack in
            // the order they are added, so the message sits above the button.
            contentRoot.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentRoot.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tabView != null) {
            tabView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabView != null) {
            tabView.pause();
        }
    }
}
