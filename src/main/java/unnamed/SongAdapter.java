package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldeza.mp3ringtones.R;
import com.daldeza.mp3ringtones.model.CategoriesModel;

import java.util.ArrayList;

/**
 * Rows of a song or category list: the name, and the count when it is above 0 (a song's views, a
 * category's songs). The load-more footer is an item that is a ViewBinder; adding it and removing
 * it are reported through onLoadStateChanged.
 */
public class SongAdapter<T extends CategoriesModel> extends ProgressListAdapter<T> {

    private RecyclerView recyclerView;

    public SongAdapter(Activity activity, ArrayList<T> items) {
        super(activity, items);
    }

    /**
     * Called with true when a load-more footer is added and false when it is removed.
     */
    public void onLoadStateChanged(boolean start) {
    }

    @Override
    public boolean addItem(T item, boolean update) {
        boolean added = super.addItem(item, update);
        if (added && item instanceof ViewBinder) {
            onLoadStateChanged(true);
        }
        return added;
    }

    @Override
    public T removeLast() {
        T footer = super.removeLast();
        if (footer != null) {
            onLoadStateChanged(false);
        }
        return footer;
    }

    /**
     * Stops the list's scrolling, so a list that is no longer shown does not fling on to its end
     * and load another page.
     */
    public void pause() {
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    /**
     * Nothing was stopped that must start again: a stopped fling stays stopped.
     */
    public void resume() {
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public BaseListAdapter.ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new BaseListAdapter.ItemViewHolder(LayoutInflater.from(getContext())
                .inflate(R.layout.layout_song_item, parent, false));
    }

    @Override
    public void bindItemHolder(RecyclerView.ViewHolder holder, int position) {
        T item = getItem(position);
        if (item != null) {
            TextView title = holder.itemView.findViewById(R.id.text_title);
            TextView count = holder.itemView.findViewById(R.id.text_count);
            title.setText(item.getName());
            count.setText(String.valueOf(item.getCount()));
            count.setVisibility(item.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
