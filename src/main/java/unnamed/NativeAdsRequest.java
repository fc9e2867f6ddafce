/*
 * Turns a fetched or cached ad response into a list of NativeMAdDetails, one per object in its
 * data array. parseAds returns null unless status is 1, and an empty list when data is absent. It
 * skips array entries that are not objects, fills missing string fields with empty strings, and
 * sets a missing adaptive to false.
 */
package unnamed;

import android.content.Context;

import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeAdsRequest extends CachedRequest {
    public NativeAdsRequest(Context context, String cacheName) {
        super(context, cacheName);
    }

    @Override
    protected Object parse(JSONObject jsonObject) {
        return this.parseAds(jsonObject);
    }

    protected ArrayList<NativeMAdDetails> parseAds(JSONObject response) {
        if (response == null || response.optInt("status") != 1) {
            return null;
        }

        ArrayList<NativeMAdDetails> ads = new ArrayList<>();
        JSONArray data = response.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    // The arguments are positional, so their order must match the NativeMAdDetails
                    // constructor.
                    NativeMAdDetails details = new NativeMAdDetails(item.optString("title", ""), item.optString("icon", ""), item.optString("sponsored", ""), item.optString("body", ""), item.optString("cover", ""), item.optString("", ""), item.optString("video", ""), item.optString("url", ""), item.optString("pkg", ""), item.optString("small_cover", ""), item.optBoolean("adaptive", false));
                    ads.add(details);
                }
            }
        }

        return ads;
    }
}
