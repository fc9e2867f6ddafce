package com.daldeza.mp3ringtones.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * The recent search queries as the SearchView's suggestions (xml/searchable names this
 * authority).
 */
public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.daldeza.mp3ringtones.suggestions";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
