package com.daldeza.mp3ringtones.tabview;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ActivityStateUtils;
import unnamed.TaskRunner;

/**
 * Base of the list tabs: a vertical layout that shows a progress spinner while loadItems runs off
 * the main thread, then hands the result to onDataLoaded on the main thread.
 */
public abstract class AbstractTabView<T> extends LinearLayout {

    protected Activity activity;

    public AbstractTabView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
    }

    /**
     * Starts a load; calling it again reloads, and the content is then built anew.
     */
    public void initialize() {
        removeAllViews();
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(activity));
        TaskRunner.execute(new LoadTask<T>(this), new Void[0]);
    }

    /**
     * Runs off the main thread. Null counts as an empty list.
     */
    protected abstract ArrayList<T> loadItems();

    /**
     * Removes the spinner (and any earlier content); subclasses add their content after it.
     */
    protected void onDataLoaded(ArrayList<T> items) {
        removeAllViews();
    }

    /**
     * Holds the view weakly, and delivers nothing once the activity is finishing or destroyed.
     */
    private static class LoadTask<T> extends AsyncTask<Void, Void, ArrayList<T>> {
        private final WeakReference<AbstractTabView<T>> viewRef;

        LoadTask(AbstractTabView<T> view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected ArrayList<T> doInBackground(Void... params) {
            AbstractTabView<T> view = viewRef.get();
            try {
                return view != null ? view.loadItems() : null;
            } catch (Throwable e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<T> items) {
            AbstractTabView<T> view = viewRef.get();
            if (view != null && !ActivityStateUtils.isFinishingOrDestroyed(view.activity)) {
                view.onDataLoaded(items != null ? items : new ArrayList<T>());
            }
        }
    }
}
