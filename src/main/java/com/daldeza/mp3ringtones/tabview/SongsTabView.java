/*
 * Shows a pull-to-refresh, pageable list of songs in a tab and opens a song's ringtone screen when
 * it is tapped. The actionId chosen by a constructor or setter decides which API URL loadItems
 * builds, and the shared page counter decides which page it asks for. onDataLoaded builds the
 * RecyclerView around the first result. Two AsyncTasks then call loadItems again. A refresh resets
 * page to 1 and replaces the list, while scrolling to the end appends the next page behind a
 * temporary loading footer. Both tasks hold the view only through a WeakReference and drop their
 * results once it is gone or its activity is finishing.
 */
package com.daldeza.mp3ringtones.tabview;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.activity.MainActivity;
import com.daldeza.mp3ringtones.activity.RingtoneActivity;
import com.daldeza.mp3ringtones.activity.SuperActivity;
import com.daldeza.mp3ringtones.model.SongModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AdCallback;
import unnamed.ActivityStateUtils;
import unnamed.AdNetwork;
import unnamed.ApiUrlBuilder;
import unnamed.BaseListAdapter;
import unnamed.SongAdapter;
import unnamed.SongListLoader;
import unnamed.StringUtils;
import unnamed.TaskRunner;
import unnamed.ViewBinder;

public class SongsTabView extends AbstractTabView<SongModel> implements SwipeRefreshLayout.OnRefreshListener, BaseListAdapter.OnItemActionListener {

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private SongAdapter<SongModel> adapter;
    /**
     * Set when a load-more task starts and cleared when it applies its result, so scrolling cannot
     * start a second page load while one is running.
     */
    protected boolean loadingMore;
    private boolean freshQuery;
    private int actionId;
    /**
     * Next page number to request; loadItems uses it and then advances it, and onRefresh resets it
     * to 1.
     */
    private int page = 1;
    private int sortType;
    private String query;

    /**
     * Unlike the other constructors this one leaves actionId at 0 and does not call initialize, so
     * a caller has to set the mode and initialize the view itself.
     */
    public SongsTabView(Activity activity) {
        super(activity);
    }

    public SongsTabView(Activity activity, int actionId) {
        super(activity);
        this.actionId = actionId;
        initialize();
    }

    public SongsTabView(Activity activity, int actionId, int categoryId) {
        super(activity);
        this.actionId = actionId;
        this.query = String.valueOf(categoryId);
        this.sortType = 1;
        initialize();
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    /**
     * Changes only the mode and query; sortType and page keep their current values.
     */
    public void setCategoryId(long categoryId) {
        this.actionId = 1006;
        this.query = String.valueOf(categoryId);
    }

    /**
     * freshQuery makes only the next search request pass true to searchPagedUrl; loadItems clears
     * it afterwards.
     */
    public void setQuery(String query) {
        this.actionId = 1001;
        this.query = query;
        this.freshQuery = true;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    protected ArrayList<SongModel> loadItems() {
        // An actionId outside 1001, 1006, 1007 and 1008 leaves url null, so the method returns
        // null without any request.
        String url = null;
        if (actionId == 1001) {
            // Postfix increment: with page at 1 this request asks for page 1 and leaves page at 2
            // for the next call. All four branches ask for 100 items per page.
            url = ApiUrlBuilder.searchPagedUrl(query, freshQuery, 100, page++);
            freshQuery = false;
        } else if (actionId == 1007) {
            url = ApiUrlBuilder.topSongsUrl(100, page++);
        } else if (actionId == 1006) {
            url = ApiUrlBuilder.categorySongsUrl(query, sortType, 100, page++);
        } else if (actionId == 1008) {
            url = ApiUrlBuilder.newSongsUrl(100,page++);
        }
        if (!StringUtils.isEmpty(url)) {
            // The loader is keyed by a cache key derived from the full URL, so every query, mode
            // and page gets its own entry.
            SongListLoader loader = new SongListLoader(activity, StringUtils.cacheKey(url));
            return loader.load(url);
        }
        return null;
    }

    @Override
    protected void onDataLoaded(ArrayList<SongModel> songs) {
        super.onDataLoaded(songs);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View content = inflater.inflate(R.layout.layout_recycler_view, this, false);
        swipeLayout = content.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(0xFF21D4FD, 0xFFD400FF);
        swipeLayout.setOnRefreshListener(this);

        recyclerView = content.findViewById(R.id.recycler_listView);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        // Anonymous adapter subclass so that load-state changes tell MainActivity to call
        // onPageChanged; any other activity ignores them.
        adapter = new SongAdapter<SongModel>(activity, songs) {
            @Override
            public void onLoadStateChanged(boolean start) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onPageChanged();
                }
            }
        };
        adapter.setOnItemActionListener(this);
        recyclerView.setAdapter(adapter);
        // Must run after the adapter is set, because the scroll listener reads the layout manager
        // and the adapter's item count.
        setupLoadMore();
        setGravity(Gravity.TOP);
        addView(content);
    }

    protected void setupLoadMore() {
        // Subclasses can return false from isLoadMoreEnabled() to turn off paging.
        if (isLoadMoreEnabled()) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (llm != null) {
                        int visible = llm.getChildCount();
                        int total = llm.getItemCount();
                        int scrolledOut = llm.findFirstVisibleItemPosition();
                        // Start loading the next page once the last item is visible
                        if (!loadingMore && total > visible && (scrolledOut + visible) == total && visible > 0) {
                            loadingMore = true;
                            TaskRunner.run(new LoadMoreAsyncTask(SongsTabView.this), new Void[0]);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // Reset before the task starts, so loadItems fetches the first page again.
        page = 1;
        // The task calls loadItems on a worker thread and hands the result to applySongs on the UI
        // thread.
        TaskRunner.run(new RefreshSongsAsyncTask(this), new Void[0]);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        if (adapter != null) {
            final SongModel song = adapter.getItem(position);
            if (song != null) {
                // The cast assumes the hosting activity is a SuperActivity. The ringtone screen
                // opens from the ad callback, with the song as the "data" extra, and only if the
                // activity is still alive by then.
                SuperActivity sa = (SuperActivity) activity;
                sa.showAdOptional(new AdCallback() {
                    @Override
                    public void onAdClosed(AdNetwork network) {
                        if (!ActivityStateUtils.isFinishingOrDestroyed(activity)) {
                            activity.startActivity(new Intent(activity, RingtoneActivity.class).putExtra("data", song));
                        }
                    }
                }, sa.isAdReady(10, 8));
            }
        }
    }

    @Override
    public void onItemLongClick(View itemView, int position) {
        // do nothing
    }

    /**
     * Forwards to the adapter and swallows any error it throws; resume below does the same.
     */
    public void pause() {
        if (adapter != null) {
            try {
                adapter.pause();
            } catch (Throwable e) {
                // ignore it
            }
        }
    }

    public void resume() {
        if (adapter != null) {
            try {
                adapter.resume();
            } catch (Throwable e) {
                // ignore it
            }
        }
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * Static and holding only a WeakReference, so a running refresh does not keep the view or its
     * activity alive.
     */
    private static class RefreshSongsAsyncTask extends AsyncTask<Void, Void, ArrayList<SongModel>> {
        private WeakReference<SongsTabView> viewRef;

        RefreshSongsAsyncTask(SongsTabView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected ArrayList<SongModel> doInBackground(Void... params) {
            return loadSongsInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<SongModel> songs) {
            applySongs(songs);
        }

        protected ArrayList<SongModel> loadSongsInBackground(Void... params) {
            SongsTabView view = viewRef.get();
            // A view whose adapter is still null has not built its list yet, so nothing is loaded
            // and applySongs gets null.
            if (view != null && view.adapter != null) {
                return view.loadItems();
            }
            return null;
        }

        protected void applySongs(ArrayList<SongModel> list) {
            SongsTabView view = viewRef.get();
            if (view != null && !ActivityStateUtils.isFinishingOrDestroyed(view.activity)) {
                if (view.adapter != null && list != null) {
                    try {
                        // An empty or null result keeps the current list instead of clearing it,
                        // but the spinner below is still stopped.
                        if (!list.isEmpty()) {
                            view.adapter.clear(true);
                            view.adapter.addAll(list, true);
                        }
                    } catch (Throwable e) {
                        // ignore it
                    }

                }
                if (view.swipeLayout != null) {
                    view.swipeLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Adds a footer row before loading, then swaps it for the next page's songs. The view is
     * reached only through a WeakReference.
     */
    static class LoadMoreAsyncTask extends AsyncTask<Void, Void, ArrayList<SongModel>> {

        private WeakReference<SongsTabView> viewRef;
        /**
         * One footer instance per task, so the row this task adds is the row it later removes.
         */
        private final MoreModel footer = new MoreModel();

        LoadMoreAsyncTask(SongsTabView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        protected ArrayList<SongModel> doInBackground(Void... params) {
            return loadSongsInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<SongModel> songs) {
            applyMoreSongs(songs);
        }

        @Override
        protected void onPreExecute() {
            try {
                final SongsTabView view = viewRef.get();
                if (view != null) {
                    // add more view
                    view.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.adapter != null) {
                                try {
                                    view.adapter.addItem(footer, true);
                                } catch (Throwable e) {
                                    // ignore it
                                }
                            }
                        }
                    });
                }
            } catch (Throwable e) {
                // ignore it
            }
        }

        protected ArrayList<SongModel> loadSongsInBackground(Void... params) {
            SongsTabView view = viewRef.get();
            if (view != null && view.adapter != null) {
                return view.loadItems();
            }
            return null;
        }

        protected void applyMoreSongs(ArrayList<SongModel> list) {
            SongsTabView view = viewRef.get();
            if (view != null && !ActivityStateUtils.isFinishingOrDestroyed(view.activity)) {
                if (view.adapter != null) {
                    // remove more view
                    try {
                        // Assumes the last item is this task's footer; it is removed whether or
                        // not the page brought new songs.
                        view.adapter.removeLast();
                        if (list != null && !list.isEmpty()) {
                            view.adapter.addAll(list, true);
                        }
                    } catch (Throwable e) {
                        // ignore it
                    }
                }
                // Cleared only when the view is still alive and its activity is not finishing.
                view.loadingMore = false;
            }
        }

        /**
         * <p>Used for display load more views.
         */
        class MoreModel extends SongModel implements ViewBinder {

            View loadingView;

            MoreModel() {
                super(Long.MAX_VALUE, "", 0);
            }

            @Override
            public void bindView(View convertView, int position) {
                if (convertView instanceof ViewGroup) {
                    try {
                        ViewGroup parent = (ViewGroup) convertView;
                        // The loading view is inflated once and reused on later binds;
                        // removeAllViews clears whatever the recycled row showed before.
                        if (loadingView == null) {
                            loadingView = LayoutInflater.from(convertView.getContext()).
                                    inflate(R.layout.layout_loading_item, parent, false);
                        }
                        parent.removeAllViews();
                        parent.addView(loadingView);
                    } catch (Throwable e) {
                        // ignore it
                    }
                }
            }
        }
    }

}
