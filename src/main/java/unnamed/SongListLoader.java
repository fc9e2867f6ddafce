/*
 * Turns an API JSON response into a list of SongModel objects for the cached loader. The list is
 * never null, and it is empty unless status equals 1 and "data" is a non-empty array.
 */
package unnamed;

import android.content.Context;

import com.daldeza.mp3ringtones.model.SongModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongListLoader extends CachedJsonLoader<ArrayList<SongModel>> {
  @Override
  protected ArrayList<SongModel> parse(JSONObject json) {
    return parseSongs(json);
  }

  public SongListLoader(Context context, String jsonName) {
    super(context, jsonName);
  }

  protected ArrayList<SongModel> parseSongs(JSONObject json) {
    ArrayList<SongModel> songs = new ArrayList<>();
    if (json != null && json.optInt("status") == 1) {
      JSONArray jsonSongs = json.optJSONArray("data");
      int length = jsonSongs != null ? jsonSongs.length() : 0;
      if (length > 0) {
        for (int i = 0; i < length; i++) {
          // Entries that are not objects are skipped; missing fields fall back to zero from
          // optLong/optInt and to an empty string from optString.
          JSONObject jsonSong = jsonSongs.optJSONObject(i);
          if (jsonSong != null) {
            SongModel song = new SongModel(
                    jsonSong.optLong("id"),
                    jsonSong.optString("name"),
                    jsonSong.optInt("download"),
                    jsonSong.optInt("view_count"));
            songs.add(song);
          }
        }
      }
    }
    return songs;
  }
}
