/*
 * Base screen for the app's activities, built on an ad activity. Search intents pass through
 * startActivityForResult, which gives them request code 6004 and a depth one above this screen's.
 * A child screen returns its depth minus one, and onActivityResult finishes this screen while that
 * value stays positive, so a chain of search screens closes together. Lifecycle calls are also
 * forwarded to the keyboard helper, the search view is wired into the options menu, and helpers
 * are provided for sharing, feedback mail and loading banner and native ads.
 */
package com.daldeza.mp3ringtones.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.appsupport.internal.ads.app.CleverAdActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.provider.SdkProvider;
import com.daldeza.mp3ringtones.ui.KeyboardResizeHelper;

import java.util.Date;

import unnamed.AdPremiumChecker;
import unnamed.BannerRequest;
import unnamed.MadBannerLoader;
import unnamed.NetworkChecker;
import unnamed.PackageUtils;
import unnamed.StringUtils;

/**
 * Base screen that counts stacked search screens in searchCount and forwards lifecycle calls to
 * keyboardResizeHelper when one is set.
 */
public class SuperActivity extends CleverAdActivity {
    protected int searchCount;
    protected KeyboardResizeHelper keyboardResizeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attach on resume and detach on pause before super, so the helper is only active while
        // the screen is in front.
        if (keyboardResizeHelper != null) keyboardResizeHelper.attach();
    }

    @Override
    protected void onPause() {
        if (keyboardResizeHelper != null) keyboardResizeHelper.detach();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (keyboardResizeHelper != null) keyboardResizeHelper.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles results from searches started by the override below, which always use code
        // 6004.
        if (resultCode == RESULT_OK && requestCode == 6004) {
            // Trace: A is at depth 0 and opens search B at depth 1; B opens C at depth 2. Back in
            // C returns 1, so B passes 0 up and finishes, and A gets 0 and stays open.
            searchCount = data != null ? data.getIntExtra("extra_count_search", 0) : 0;
            if (searchCount > 0) {
                Intent intent = new Intent();
                intent.putExtra("extra_count_search", --searchCount);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (StringUtils.equals(intent.getAction(), Intent.ACTION_SEARCH)) {
            // Clearing FLAG_ACTIVITY_NEW_TASK lets the launched screen send its result back to
            // onActivityResult.
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            // Replaces whatever request code the caller gave, so onActivityResult can recognise
            // search results.
            requestCode = 6004;
            intent.putExtra("extra_count_search", ++searchCount);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        SdkProvider.getInstance().init(this);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = null;
        // Any failure here, such as a missing item or action view, leaves the inflated menu
        // without search wiring, and createMenu still runs.
        try {
            searchItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            if (searchManager != null) {
                searchView.setQueryRefinementEnabled(true);
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            final MenuItem itemSearch = searchItem;
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Collapses the search field after a submit; returning false keeps
                    // SearchView's default submit handling.
                    MenuItemCompat.collapseActionView(itemSearch);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // Collapses the search field when a suggestion is tapped; returning false
                    // keeps the default suggestion handling.
                    MenuItemCompat.collapseActionView(itemSearch);
                    return false;
                }
            });
        } catch (Throwable e) {
        }
        return createMenu(menu);
    }

    /**
     * Subclasses override this to change the menu; by default it defers to the parent class.
     */
    protected boolean createMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts as back, so subclass back handling, such as SongActivity's
        // ad-then-result path, also runs.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean shouldShowAds() {
        // True when the premium check passes or there is no connection; setupAds then hides the
        // shimmer right away.
        return AdPremiumChecker.isPremium(this) || !NetworkChecker.isConnected(this);
    }

    protected void shareText(String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.text_share_via)));
        } catch (Throwable e) {
        }
    }

    protected void sendFeedbackEmail() {
        // The subject is built from the app name, the version name (falling back to 1.1.2), the
        // device model, the OS release and the current date.
        String subject = getString(R.string.app_name) + "(" + PackageUtils.getVersionName(this, getPackageName(), "1.1.2") + "): [" + Build.MODEL + ", " + Build.VERSION.RELEASE + "] "
                + new Date().toString();
        String mailTo = getString(R.string.text_publisher_mail);
        try {
            Intent emailIntent = new Intent();
            // Tries the Gmail compose screen first; each failed launch falls through to a more
            // generic intent.
            emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            emailIntent.setData(Uri.parse("mailto:" + mailTo));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            startActivity(emailIntent);
        } catch (Throwable e) {
            try {
                // Gmail not available: fall back to a generic send intent
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailTo});
                emailIntent.setDataAndType(Uri.parse(mailTo), "message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                startActivity(emailIntent);
            } catch (Throwable e1) {
                // As a last resort, the subject goes into the mailto URI, and a failure here is
                // ignored.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + mailTo + "?subject=" + subject));
                try {
                    startActivity(intent);
                } catch (Throwable e2) {
                }
            }
        }
    }

    protected void loadNativeAd() {
        // Fills parent_ad_view with a large native ad for the AD_SPACE_SCREEN position, using the
        // same size for each network.
        loadAdById(
                /**
                 * VIEW ID
                 */
                R.id.parent_ad_view,
                /**
                 * Ads position
                 */
                "AD_SPACE_SCREEN",
                /**
                 * AD SIZE
                 */
                new BannerRequest.Builder()
                        .setAdmSize(BannerRequest.AdmSize.NATIVE_LARGE)
                        .setFanSize(BannerRequest.FanSize.NATIVE_LARGE)
                        .setUnitySize(BannerRequest.UnitySize.NATIVE_LARGE)
                        .setMadSize(BannerRequest.MadSize.NATIVE_LARGE)
        );
    }


    protected void setupAds() {
        // Requires the current layout to contain parent_ad_view, so this must be called after
        // setContentView, as SongActivity does.
        FrameAdLayout frameAdLayout = findViewById(R.id.parent_ad_view);
        if (shouldShowAds()) {
            frameAdLayout.hideShimmerNow();
        } else
            frameAdLayout.setDefaultShimmerTimeout();
        // Loads into the template view of the same frame, while the bottom banner goes into its
        // monetize view.
        MadBannerLoader.load(this, frameAdLayout.getTemplateView(), true);
        /**
         *  Monetize view: banner ads
         */
        loadAdIntoGroup(frameAdLayout.getMonetizeView(),
                /**
                 * Ads position
                 */
                "AD_SPACE_BOTTOM",
                /**
                 * AD SIZE
                 */
                new BannerRequest.Builder()
                        .setAdmSize(BannerRequest.AdmSize.SMART_BANNER)
                        .setFanSize(BannerRequest.FanSize.BANNER_HEIGHT_50)
                        .setUnitySize(BannerRequest.UnitySize.BANNER)
                        .setMadSize(BannerRequest.MadSize.BANNER)
        );
    }
}
