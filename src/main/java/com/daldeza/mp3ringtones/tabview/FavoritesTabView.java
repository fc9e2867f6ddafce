package com.daldeza.mp3ringtones.tabview;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.daldeza.mp3ringtones.model.SongModel;

import java.util.ArrayList;

import unnamed.FavoriteDatabase;

/**
 * The favourites tab (1000): the favourite songs, newest first, in one page. It reloads each time
 * its screen resumes, so favourites added or removed on the song screen show on return.
 */
public class FavoritesTabView extends SongsTabView implements LifecycleEventObserver {

    public FavoritesTabView(Activity activity) {
        super(activity);
        ((LifecycleOwner) activity).getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            initialize();
        }
    }

    @Override
    protected ArrayList<SongModel> loadItems() {
        return FavoriteDatabase.getInstance(activity).getFavorites();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }
}
