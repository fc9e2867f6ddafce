package com.daldeza.mp3ringtones.provider;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

/**
 * Keeps the recent search queries that the toolbar's SearchView offers as suggestions, through
 * SuggestionProvider.
 */
public class SdkProvider {

    private static final SdkProvider instance = new SdkProvider();

    private SearchRecentSuggestions suggestions;

    public static SdkProvider getInstance() {
        return instance;
    }

    /**
     * Makes the suggestions store once, on the application context.
     */
    public void init(Context context) {
        if (suggestions == null) {
            suggestions = new SearchRecentSuggestions(context.getApplicationContext(),
                    SuggestionProvider.AUTHORITY, SuggestionProvider.MODE);
        }
    }

    public void addSearchQuery(Context context, String query) {
        init(context);
        suggestions.saveRecentQuery(query, null);
    }
}
