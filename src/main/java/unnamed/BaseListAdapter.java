/*
 * A RecyclerView adapter over a caller-supplied ArrayList that sorts each position into one of
 * three kinds of row. Items implementing ViewBinder get the footer type, items implementing
 * GroupBinder get the group type, and every other item gets whatever getCustomViewType returns.
 * onCreateViewHolder and onBindViewHolder pass through createHolderByType and bindItemByType to
 * the abstract create and bind methods that subclasses supply. The mutators edit the shared list
 * and notify RecyclerView only when asked, except removeLast, which notifies whenever it removes
 * something. A click or long click goes first to the overridable hook and then to the optional
 * listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.ItemViewHolder> {
    /**
     * The built-in types are negative, so a subclass type of zero or above cannot be mistaken for
     * them; typeUnknown is the default for plain items.
     */
    private final int typeUnknown = -1;
    private final int typeGroupView = -3;
    private Context context;
    private OnItemActionListener listener;
    private final int typeFooterView = -2;
    /**
     * The constructor stores the caller's list reference and does not copy it, so edits made
     * through getItems or by the caller show up here, and the caller must then notify RecyclerView
     * itself.
     */
    private final ArrayList<T> items;
    public BaseListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // An out-of-range position yields null, which matches neither interface and so falls
        // through to getCustomViewType.
        T item = isValidPosition(position) ? items.get(position) : null;
        // ViewBinder is tested before GroupBinder, so an item implementing both is treated as a
        // footer.
        if (item instanceof ViewBinder) {
            return typeFooterView;
        }
        if (item instanceof GroupBinder) {
            return typeGroupView;
        }
        return getCustomViewType(position);
    }
    public abstract ItemViewHolder createLoadingHolder(ViewGroup parent, int viewType);
    /**
     * A position outside 0..size-1 returns null and leaves the list unchanged.
     */
    public T removeAt(int pos, boolean update) {
        T old = null;
        if (isValidPosition(pos)) {
            old = items.remove(pos);
            if (update)
                notifyItemRemoved(pos);
        }
        return old;
    }
    public void attachClickListener(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // later inserts and removals shift it. It can be RecyclerView.NO_POSITION when the
                // holder no longer maps to an item, and that value is passed on unchecked.
                int position = holder.getAdapterPosition();
                onItemClick(holder, v, position);
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
    }
    public abstract void bindLoadingHolder(RecyclerView.ViewHolder holder, int position);
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        bindWithPayloads(holder, position, payloads);
    }
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
    }
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }
    /**
     * Only plain items get click listeners; footer and group rows get none. The listeners are set
     * again on every bind and replace those on the reused view.
     */
    public void bindItemByType(ItemViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == typeFooterView) {
            bindLoadingHolder(holder, position);
            return;
        }
        if (type == typeGroupView) {
            bindGroupHolder(holder, position);
            return;
        }
        bindItemHolder(holder, position);
        attachClickListener(holder);
        attachLongClickListener(holder);
    }
    /**
     * Subclasses can override this to apply partial updates from payloads instead of a full
     * rebind.
     */
    public void bindWithPayloads(ItemViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }
    /**
     * After items.clear() isEmpty holds, so with update set, a list of 5 items reports
     * notifyItemRangeRemoved(0, 5). An already empty list sends no notification.
     */
    public void clear(boolean update) {
        int size = items.size();
        if (size > 0) {
            items.clear();
            if (update && isEmpty()) {
                notifyItemRangeRemoved(0, size);
            }
        }
    }
    /**
     * Appends without notifying RecyclerView, so the caller must notify.
     */
    public boolean add(T item) {
        return addItem(item, false);
    }
    public boolean addItem(T item, boolean update) {
        boolean added = items.add(item);
        if (added && update) {
            // The new item sits at the last index: if the list holds 3 items after the add,
            // notifyItemInserted(2) is sent.
            notifyItemInserted(items.size() - 1);
        }
        return added;
    }
    /**
     * The parameter shadows the field, so this.items is the adapter's list. Null or empty input
     * returns false and changes nothing.
     */
    public boolean addAll(ArrayList<T> items, boolean update) {
        boolean added = false;
        if (items != null && items.size() > 0) {
            // The start position is taken before appending: with 4 existing items and 3 new ones,
            // the range sent is (4, 3).
            int startPos = this.items.size();
            added = this.items.addAll(items);
            if (update) {
                notifyItemRangeInserted(startPos, items.size());
            }
        }
        return added;
    }
    public int getCustomViewType(int position) {
        return typeUnknown;
    }
    public Context getContext() {
        return context;
    }
    public abstract ItemViewHolder createGroupHolder(ViewGroup parent, int viewType);
    public void attachLongClickListener(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                onItemLongClick(holder, v, position);
                if (listener != null)
                    listener.onItemLongClick(v, position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }
    public abstract void bindGroupHolder(RecyclerView.ViewHolder holder, int position);
    public void onItemLongClick(RecyclerView.ViewHolder holder, View v, int position) {
    }
    public abstract ItemViewHolder createItemHolder(ViewGroup parent, int viewType);
    /**
     * Removes the last element only when it is a footer, that is, a ViewBinder item; otherwise it
     * returns null. The removal is always notified and ignores any update flag.
     */
    public T removeLast() {
        T old = null;
        int position = items.size() - 1;
        if (position >= 0 && isFooterAt(position)) {
            old = items.remove(position);
            notifyItemRemoved(position);
        }
        return old;
    }
    public abstract void bindItemHolder(RecyclerView.ViewHolder holder, int position);
    /**
     * With the default getCustomViewType, an out-of-range position gives typeUnknown and so
     * reports false.
     */
    public boolean isFooterAt(int position) {
        return getItemViewType(position) == typeFooterView;
    }
    /**
     * Any type other than the two built-in ones, including typeUnknown and every subclass type,
     * gets an item holder.
     */
    public ItemViewHolder createHolderByType(ViewGroup parent, int viewType) {
        if (viewType == typeFooterView) {
            return createLoadingHolder(parent, viewType);
        } else if (viewType == typeGroupView) {
            return createGroupHolder(parent, viewType);
        } else {
            return createItemHolder(parent, viewType);
        }
    }
    public T getItem(int position) {
        return isValidPosition(position) ? items.get(position) : null;
    }
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemByType(holder, position);
    }
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderByType(parent, viewType);
    }
    public ArrayList<T> getItems() {
        return items;
    }
    /**
     * A plain holder that wraps a view; it is used for all three kinds of row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Accepts 0..size-1: with 3 items, positions 0 to 2 are valid and -1 or 3 are not.
     */
    public boolean isValidPosition(int position) {
        return items != null && position > -1 && position < items.size();
    }
    public interface OnItemActionListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }
}
