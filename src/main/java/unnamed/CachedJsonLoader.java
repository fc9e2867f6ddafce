package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * Loads JSON through a disk cache named by jsonName. A fetch is tried only when the cache has
 * expired and the network is up, and only a response with status 1 replaces the cache. Subclasses
 * turn the JSON into T.
 */
public abstract class CachedJsonLoader<T> {

    private Context context;
    private String jsonName;

    CachedJsonLoader(Context context, String jsonName) {
        this.context = context;
        this.jsonName = jsonName;
    }

    /**
     * Download json from network and save to disk if the cache has expired and network is available
     * Otherwise, get json data from local cache and return parsed object
     *
     * @param url URL of json
     * @return Parsed object or null
     */
    public T load(String url) {
        return load(url, false);
    }

    /**
     * Download json from network and save to disk if the cache has expired and network is available
     * Otherwise, get json data from local cache and return parsed object
     *
     * @param url       URL of json
     * @param cacheOnly true to read json from local cache only, false otherwise
     * @return Parsed object or null
     */
    public T load(String url, boolean cacheOnly) {
        // Throws NullPointerException before any work if jsonName or context is null.
        validateArguments();
        long lastModified = JsonCache.cacheLastModified(context, jsonName);
        long ttl = RequestTtlPrefs.getRequestTtl(context, 0);
        // No saved time (<= 0) always counts as expired. The TTL defaults to 0, so with no stored
        // TTL every online load fetches. With a TTL of 60000 and a save 30 s ago, the cache is
        // still fresh.
        boolean expired = lastModified <= 0 || System.currentTimeMillis() - lastModified >= ttl;
        boolean networkAvailable = NetworkUtils.isConnected(context);
        if (cacheOnly || !expired || !networkAvailable) {
            return parse(JsonCache.readCachedJson(context, jsonName));
        }
        JSONObject json = JsonCache.fetchJson(url);
        // A null response or a status other than 1 is not saved, and the last cached copy is
        // parsed instead.
        if (json != null && json.optInt("status") == 1) {
            saveJson(json);
            return parse(json);
        }
        return parse(JsonCache.readCachedJson(context, jsonName));
    }

    protected abstract T parse(JSONObject json);

    protected void saveToCache(String jsonStr) {
        if (context != null && jsonStr != null && jsonName != null) {
            JsonCache.writeCache(context, jsonStr, jsonName);
        }
    }

    protected void saveJson(JSONObject json) {
        if (json != null) {
            // Save string of json
            saveToCache(json.toString());
        }
    }

    private void validateArguments() {
        if (jsonName == null || context == null) {
            throw new NullPointerException("jsonName or context must be not null");
        }
    }
}
