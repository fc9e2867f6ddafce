package unnamed;

import android.content.Context;

import com.daldeza.mp3ringtones.model.CategoriesModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The catalog's category list (action 1005), cached like the song lists.
 */
public class CategoryListLoader extends CachedJsonLoader<ArrayList<CategoriesModel>> {

    public CategoryListLoader(Context context, String jsonName) {
        super(context, jsonName);
    }

    /**
     * Never returns null: no reply, a status other than 1 or no "data" gives an empty list.
     */
    @Override
    protected ArrayList<CategoriesModel> parse(JSONObject json) {
        ArrayList<CategoriesModel> categories = new ArrayList<>();
        JSONArray data = json != null && json.optInt("status") == 1 ? json.optJSONArray("data") : null;
        int length = data != null ? data.length() : 0;
        for (int i = 0; i < length; i++) {
            JSONObject category = data.optJSONObject(i);
            if (category != null) {
                categories.add(new CategoriesModel(category.optLong("id"),
                        category.optString("name"), category.optInt("count")));
            }
        }
        return categories;
    }
}
