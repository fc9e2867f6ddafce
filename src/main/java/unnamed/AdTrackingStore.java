/*
 * Keeps per-placement impression and click counts in a process-wide in-memory map backed by a
 * private SharedPreferences file. getTrackInfo loads a placement from preferences the first time
 * it is asked for and caches it; counts saved on an earlier day are dropped, so counting starts
 * again each day. The increment methods change only the cached record. saveImpressions and
 * saveClicks update the cache and also persist the count with the current time. Every method
 * swallows exceptions and falls back to null or 1.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdTrackingStore {

    /**
     * Name of the preferences file; its keys are the placement id plus a suffix such as _num_imps
     * or _time_clicks.
     */
    private static final String STORE_NAME = "ap_ads_tracking";

    private static AdTrackingStore instance;
    /**
     * Cache keyed by placement id. ConcurrentHashMap rejects null keys, so a null id makes the
     * lookups throw, and the surrounding try blocks catch that.
     */
    private final Map<String, AdTrackInfo> records;

    private AdTrackingStore() {
        this.records = new ConcurrentHashMap<>();
    }

    public static AdTrackingStore getInstance() {
        if (instance == null) {
            instance = new AdTrackingStore();
        }
        return instance;
    }

    /**
     * This method is used to add 1 click on the ads
     *
     * @param context       The context object
     * @param adPlacementId  The ad space ID
     * @return Returns the current number of ad clicks
     */
    public int incrementClicks(final Context context, final String adPlacementId) {
        // Loads or creates the record through getTrackInfo; if that returns null, 1 is still
        // returned and nothing is stored. Example: cached clicks of 4 become 5 in memory and 5 is
        // returned, but nothing reaches preferences until saveClicks is called.
        final AdTrackInfo trackInfo = getTrackInfo(context, adPlacementId);
        if (trackInfo != null) {
            try {
                trackInfo.clicks.count = trackInfo.getClicks() + 1;
                return trackInfo.clicks.count;
            } catch (Throwable throwable) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * This method is used to add 1 impression on the ads
     *
     * @param context       The context object
     * @param adPlacementId  The ad space ID
     * @return Returns the current number of ad impressions
     */
    public int incrementImpressions(final Context context, final String adPlacementId) {
        // Impression counterpart of incrementClicks: it returns 1 when no record is available and
        // persists nothing.
        final AdTrackInfo trackInfo = getTrackInfo(context, adPlacementId);
        if (trackInfo != null) {
            try {
                trackInfo.impressions.count = trackInfo.getImpressions() + 1;
                return trackInfo.impressions.count;
            } catch (Throwable throwable) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * This method is used to obtain the number of clicks and number of impressions
     * of the ad space
     *
     * @param context       The context object
     * @param adPlacementId  The ad space ID
     * @return returns the number of clicks and impressions of the ad space
     */
    public AdTrackInfo getTrackInfo(final Context context, final String adPlacementId) {
        try {
            // Find in cache
            AdTrackInfo trackInfo = null;

            // A cached record's counts saved on an earlier day are reset, so a process that stays
            // alive past midnight starts counting again.
            if (records.containsKey(adPlacementId)) {
                trackInfo = records.get(adPlacementId);
            }

            if (trackInfo != null) {
                if (!DateUtils.isToday(trackInfo.impressions.timestamp)) {
                    trackInfo.impressions.count = 0;
                }
                if (!DateUtils.isToday(trackInfo.clicks.timestamp)) {
                    trackInfo.clicks.count = 0;
                }
                return trackInfo;
            }

            // Read for local store
            final SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {

                // Read impressions
                final long impsTime = sharedPreferences.getLong(adPlacementId + "_time_imps", 0);
                final int impsNumber = sharedPreferences.getInt(adPlacementId + "_num_imps", 0);

                // Create track info
                trackInfo = new AdTrackInfo();

                // A stored count is used only if its timestamp falls on today's date. For example,
                // 7 impressions saved yesterday load as 0 today, while the old values stay in
                // preferences until the next save overwrites them.
                if (impsTime > 0 && impsNumber >= 0 && DateUtils.isToday(impsTime)) {
                    trackInfo.impressions.timestamp = impsTime;
                    trackInfo.impressions.count = impsNumber;
                }

                // Read clicks
                final long clicksTime = sharedPreferences.getLong(adPlacementId + "_time_clicks", 0);
                final int clicksNumber = sharedPreferences.getInt(adPlacementId + "_num_clicks", 0);
                if (clicksTime > 0 && clicksNumber >= 0 && DateUtils.isToday(clicksTime)) {
                    trackInfo.clicks.timestamp = clicksTime;
                    trackInfo.clicks.count = clicksNumber;
                }

                // The record is cached even when both counts were reset, so preferences are read
                // at most once per placement while the entry stays in the map.
                records.put(adPlacementId, trackInfo);

                return trackInfo;
            }
        } catch (Throwable throwable) {
            // ignored
        }
        // Reached when context is null, getSharedPreferences returns null, or any step throws,
        // including a null id.
        return null;
    }

    /**
     * This method is used to save the number of ad impressions
     *
     * @param context       The context object
     * @param adPlacementId  The ad space ID
     * @param impressions   The number of impressions performed
     */
    public void saveImpressions(final Context context, final String adPlacementId, final int impressions) {

        // The cache takes the raw value, even a negative one, while the stored count below is
        // clamped to at least 0. The write goes through apply, so it finishes asynchronously. The
        // record is loaded first, so a placement not yet cached keeps its stored clicks.
        getTrackInfo(context, adPlacementId);
        updateImpressions(adPlacementId, impressions);

        try {
            final SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                sharedPreferences.edit()
                        .putLong(adPlacementId + "_time_imps", System.currentTimeMillis())
                        .putInt(adPlacementId + "_num_imps", impressions < 0 ? 0 : impressions)
                        .apply();
            }
        } catch (Throwable throwable) {
            // ignored
        }
    }

    /**
     * This method is used to save the number of ad clicks
     *
     * @param context       The context object
     * @param adPlacementId  The ad space ID
     * @param clicks        The number of clicks on the ads
     */
    public void saveClicks(final Context context, final String adPlacementId, final int clicks) {

        // Click counterpart of saveImpressions: the record is loaded first, the raw value is
        // cached, and negative values are stored as 0.
        getTrackInfo(context, adPlacementId);
        updateClicks(adPlacementId, clicks);

        try {
            final SharedPreferences sharedPreferences = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                sharedPreferences.edit()
                        .putLong(adPlacementId + "_time_clicks", System.currentTimeMillis())
                        .putInt(adPlacementId + "_num_clicks", clicks < 0 ? 0 : clicks)
                        .apply();
            }
        } catch (Throwable throwable) {
            // ignored
        }
    }

    /**
     * Sets the cached impression count and stamps it with the current time, creating and caching a
     * record when none exists. Preferences are not read here (saveImpressions loads the record
     * first), so a record created here has a click count of zero.
     */
    private void updateImpressions(final String adPlacementId, final int impressions) {
        try {

            boolean create = false;
            AdTrackInfo trackInfo = null;

            if (records.containsKey(adPlacementId)) {
                trackInfo = records.get(adPlacementId);
            }

            if (trackInfo == null) {
                create = true;
                trackInfo = new AdTrackInfo();
            }

            trackInfo.impressions.timestamp = System.currentTimeMillis();
            trackInfo.impressions.count = impressions;

            if (create) {
                records.put(adPlacementId, trackInfo);
            }

        } catch (Throwable throwable) {
            // ignored
        }
    }

    /**
     * Click counterpart of updateImpressions; a newly created record's impression count starts at
     * zero.
     */
    private void updateClicks(final String adPlacementId, final int clicks) {
        try {

            boolean create = false;
            AdTrackInfo trackInfo = null;

            if (records.containsKey(adPlacementId)) {
                trackInfo = records.get(adPlacementId);
            }

            if (trackInfo == null) {
                create = true;
                trackInfo = new AdTrackInfo();
            }

            trackInfo.clicks.timestamp = System.currentTimeMillis();
            trackInfo.clicks.count = clicks;

            if (create) {
                records.put(adPlacementId, trackInfo);
            }

        } catch (Throwable throwable) {
            // ignored
        }
    }
}
