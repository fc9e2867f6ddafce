package unnamed;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Asks the catalog for a song's stream URL (action 1003) off the main thread and hands the "link"
 * of the reply to the callback on the main thread: "" when the reply has none, null when there
 * is no reply.
 */
public class SongUrlTask extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void onResult(String url);
    }

    private final Callback callback;
    private final long songId;

    public SongUrlTask(Callback callback, long songId) {
        this.callback = callback;
        this.songId = songId;
    }

    @Override
    protected String doInBackground(Void... params) {
        JSONObject json = JsonCache.fetchJson(ApiUrlBuilder.songUrl(songId));
        return json != null ? json.optString("link") : null;
    }

    @Override
    protected void onPostExecute(String url) {
        if (callback != null) {
            callback.onResult(url);
        }
    }
}
