/*
 * Shows results for one search query. onCreate reads the query from an ACTION_SEARCH intent,
 * records it with SdkProvider, puts it in the toolbar title and hosts a single SongsTabView set to
 * that query. The inherited searchCount arrives in extra_count_search; on back, once an ad closes,
 * it is decremented and sent back as the result. The tab view is paused on pause and on destroy.
 */
package com.daldeza.mp3ringtones.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.provider.SdkProvider;
import com.daldeza.mp3ringtones.tabview.SongsTabView;
import com.daldeza.mp3ringtones.ui.KeyboardResizeHelper;

import unnamed.ActivityStateUtils;
import unnamed.AdCallback;
import unnamed.AdNetwork;
import unnamed.StringUtils;

public class SearchActivity extends SuperActivity {

    private SongsTabView searchTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent, or without a non-empty query, the activity finishes before any layout
        // is set. onPause and onDestroy still run afterwards, which is why they check
        // searchTabView for null.
        if (intent == null) {
            finish();
            return;
        }

        searchCount = intent.getIntExtra("extra_count_search", 0);
        String query = null;
        if (StringUtils.equals(intent.getAction(), Intent.ACTION_SEARCH)) {
            // The intent's data string takes priority, and SearchManager.QUERY is the fallback.
            // Any other action leaves query null, and the activity finishes.
            query = intent.getDataString();
            if (query == null) {
                query = intent.getStringExtra(SearchManager.QUERY);
            }
        }
        if (StringUtils.isEmpty(query)) {
            finish();
            return;
        }

        SdkProvider.getInstance().addSearchQuery(this, query);

        // Views
        setContentView(R.layout.activity_songs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(query);
        }

        ViewGroup rootView = findViewById(R.id.root_view);
        searchTabView = new SongsTabView(this);
        searchTabView.setQuery(query);
        searchTabView.initialize();
        rootView.addView(searchTabView);

        setupAds();

        keyboardResizeHelper = new KeyboardResizeHelper(this);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes and returns its result only inside onAdClosed, and only if it is
        // not already finishing or destroyed.
        showAd(new AdCallback() {
            @Override
            public void onAdClosed(AdNetwork network) {
                if (!ActivityStateUtils.isFinishingOrDestroyed(SearchActivity.this)) {
                    Intent data = new Intent();
                    // Pre-decrement: a searchCount of 3 is stored as 2 and returned as 2.
                    data.putExtra("extra_count_search", --searchCount);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        if (searchTabView != null) {
            searchTabView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (searchTabView != null) {
            searchTabView.pause();
        }
        super.onDestroy();
    }
}
