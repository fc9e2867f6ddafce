/*
 * Shows the catalog's categories as a list. Construction and pull to refresh both call initialize,
 * which runs loadItems off the main thread; onDataLoaded then replaces the spinner with a
 * swipe-refresh recycler list backed by a new SongAdapter. A tap starts SongActivity with action
 * 1006 and the category's id and name.
 */
package com.daldeza.mp3ringtones.tabview;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.activity.SongActivity;
import com.daldeza.mp3ringtones.model.CategoriesModel;

import java.util.ArrayList;

import unnamed.ApiUrlBuilder;
import unnamed.BaseListAdapter;
import unnamed.CategoryListLoader;
import unnamed.SongAdapter;
import unnamed.StringUtils;

/**
 * The categories tab (1005): the catalog's categories; a tap opens the category's songs in
 * SongActivity. Pull to refresh loads the list again.
 */
public class CategoriesTabView extends AbstractTabView<CategoriesModel>
        implements SwipeRefreshLayout.OnRefreshListener, BaseListAdapter.OnItemActionListener {

    /**
     * Replaced on every delivery; onItemClick reads rows from the newest adapter.
     */
    private SongAdapter<CategoriesModel> adapter;

    public CategoriesTabView(Activity activity) {
        super(activity);
        // The base constructor starts no load, so this call does.
        initialize();
    }

    @Override
    protected ArrayList<CategoriesModel> loadItems() {
        // 1005 lists every category; its id parameter selects nothing.
        String url = ApiUrlBuilder.categoriesUrl(0);
        return new CategoryListLoader(activity, StringUtils.cacheKey(url)).load(url);
    }

    @Override
    protected void onDataLoaded(ArrayList<CategoriesModel> categories) {
        // The base removes the spinner and any earlier list, so a refresh does not stack a second
        // list.
        super.onDataLoaded(categories);
        View content = LayoutInflater.from(activity).inflate(R.layout.layout_recycler_view, this, false);
        SwipeRefreshLayout swipeLayout = content.findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = content.findViewById(R.id.recycler_listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SongAdapter<>(activity, categories);
        adapter.setOnItemActionListener(this);
        recyclerView.setAdapter(adapter);
        // initialize centred the spinner; the list is laid out from the top.
        setGravity(Gravity.TOP);
        addView(content);
    }

    @Override
    public void onRefresh() {
        // The spinner replaces the whole content, swipe layout included, and a new one is built
        // when the data arrives.
        initialize();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        CategoriesModel category = adapter.getItem(position);
        // A null item starts nothing.
        if (category != null) {
            activity.startActivity(new Intent(activity, SongActivity.class)
                    .putExtra("extra_action_id", 1006)
                    .putExtra("extra_cate_id", category.getId())
                    .putExtra("extra_title", category.getName()));
        }
    }

    @Override
    public void onItemLongClick(View itemView, int position) {
        // do nothing
    }
}
