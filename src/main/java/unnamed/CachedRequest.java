/*
 * Loads a JSON response for a URL and turns it into T. It goes to the network only when the cached
 * file under cacheName is missing or older than the stored TTL, a network is available and
 * cacheOnly is false. A response with status 1 is written to the cache before the subclass's parse
 * converts it. Status 0 returns null without touching the cache. Any other outcome, including a
 * failed fetch, falls back to parsing the cached file.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public abstract class CachedRequest<T> {

    private Context context;
    private String cacheName;

    CachedRequest(Context context, String cacheName) {
        this.context = context;
        this.cacheName = cacheName;
    }

    public T load(String requestUrl) {
        return this.load(requestUrl, false);
    }

    public T load(String requestUrl, boolean cacheOnly) {
        this.validate();
        long lastModified = JsonCache.cacheLastModified(this.context, this.cacheName);
        long ttl = RequestTtlStore.getTtl(this.context, 0L);
        // A response counts as expired unless the file exists and its age is below ttl. With the
        // default TTL of 0, every cache is expired: an age of 5000 ms is never below 0.
        boolean expired = !(lastModified > 0L && System.currentTimeMillis() - lastModified < ttl);
        boolean connected = NetworkChecker.isNetworkAvailable(this.context);
        if (!cacheOnly && expired && connected) {
            JSONObject response = JsonCache.fetchJson(requestUrl);
            if (response != null) {
                int status = response.optInt("status");
                if (status == 1) {
                    this.cacheResponse(response);
                    return this.parse(response);
                }
                if (status == 0) {
                    return null;
                }
            }
        }

        // This line is also reached on a null response or an unknown status. parse then receives
        // the cached JSON, or null when no usable cache file exists.
        return this.parse(JsonCache.readCachedJson(this.context, this.cacheName));
    }

    protected abstract T parse(JSONObject jsonObject);

    protected void saveToCache(String jsonString) {
        if (this.context != null && jsonString != null && this.cacheName != null) {
            JsonCache.writeCache(this.context, jsonString, this.cacheName);
        }
    }

    protected void cacheResponse(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.saveToCache(jsonObject.toString());
        }
    }

    /**
     * Runs before any file or network access, so a missing context or name fails fast instead of
     * deep inside JsonCache.
     */
    private void validate() {
        if (this.cacheName == null || this.context == null) {
            throw new NullPointerException("jsonName or context must be not null");
        }
    }
}
