/*
 * Shows a song list screen set up from intent extras: a title, an action id, a category id or a
 * query, and the search depth. It closes at once when the action id is not positive; otherwise it
 * builds a SongsTabView inside the root layout and sets up ads through the base class. Pressing
 * back waits for an ad to close, then returns the depth minus one as the result, which
 * SuperActivity.onActivityResult uses to unwind stacked search screens.
 */
package com.daldeza.mp3ringtones.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.tabview.SongsTabView;
import com.daldeza.mp3ringtones.ui.KeyboardResizeHelper;

import unnamed.ActivityStateUtils;
import unnamed.AdCallback;
import unnamed.AdConfig;
import unnamed.AdNetwork;
import unnamed.StringUtils;

public class SongActivity extends SuperActivity {
    private SongsTabView songsTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent
        Intent intent = getIntent();
        // If the intent exists but has no extra_title, title is null; the app name is used only
        // when there is no intent.
        String title = intent != null ? intent.getStringExtra("extra_title")
                : getString(R.string.app_name);
        int actionId = intent != null ? intent.getIntExtra("extra_action_id", 0) : 0;
        long cateId = intent != null ? intent.getLongExtra("extra_cate_id", 0) : 0;
        String query = intent != null ? intent.getStringExtra("extra_query") : null;
        // Sets the base class field to the depth this screen was opened at, for example 2 for the
        // second stacked search.
        searchCount = intent != null ? intent.getIntExtra("extra_count_search", 0) : 0;
        // Finishing before setContentView means no views, tab or ads are created for a request
        // without an action.
        if (actionId <= 0) {
            finish();
            return;
        }
        // Content view
        setContentView(R.layout.activity_songs);
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
        ViewGroup parentLayout = findViewById(R.id.root_view);
        songsTabView = new SongsTabView(this);
        songsTabView.setActionId(actionId);
        // A positive category id takes precedence, so the query is only applied when no category
        // is given.
        if (cateId > 0) {
            songsTabView.setCategoryId(cateId);
        } else if (!StringUtils.isEmpty(query)) {
            songsTabView.setQuery(query);
        }
        // Runs after the setters so the tab view starts with the action, category and query
        // already in place.
        songsTabView.initialize();
        parentLayout.addView(songsTabView);
        setupAds();
        // The base onResume attaches this helper, and onResume runs after onCreate, so creating it
        // last is enough.
        keyboardResizeHelper = new KeyboardResizeHelper(this);
    }

    @Override
    public void onBackPressed() {
        showAdDelayed(new AdCallback() {
            @Override
            public void onAdClosed(AdNetwork network) {
                // The ad callback can arrive after the screen has started finishing, so the result
                // is set only while it is still alive.
                if (!ActivityStateUtils.isFinishingOrDestroyed(SongActivity.this)) {
                    Intent intent = new Intent();
                    // For example, depth 2 returns 1, and a parent that gets a positive count
                    // finishes in turn.
                    intent.putExtra("extra_count_search", --searchCount);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, AdConfig.BACK_PRESSED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (songsTabView != null)
            songsTabView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (songsTabView != null)
            songsTabView.resume();
    }
}
