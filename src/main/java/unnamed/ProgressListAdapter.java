/*
 * Completes BaseListAdapter for footer and group rows; subclasses still supply createItemHolder
 * and bindItemHolder. A footer row is a centred ProgressBar in a full-width horizontal
 * LinearLayout. A group row is an empty full-width FrameLayout. Each row, when bound, is handed to
 * its item if that item implements ViewBinder or GroupBinder.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class ProgressListAdapter<T> extends BaseListAdapter<T> {
    public ProgressListAdapter(Context context) {
        // Starts with an empty list that this adapter creates.
        this(context, new ArrayList<T>());
    }
    public ProgressListAdapter(Context context, ArrayList<T> items) {
        super(context, items);
    }
    @Override
    public BaseListAdapter.ItemViewHolder createLoadingHolder(ViewGroup parent, int viewType) {
        // The row is built in code without inflation, and the parent is not attached, so the width
        // comes from the MATCH_PARENT params set here.
        LinearLayout panel = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        panel.setLayoutParams(params);
        panel.setGravity(Gravity.CENTER);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        // A ProgressBar built with only a context uses the platform's default indeterminate
        // spinner.
        ProgressBar progressBar = new ProgressBar(getContext());
        panel.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new BaseListAdapter.ItemViewHolder(panel);
    }
    @Override
    public void bindLoadingHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is looked up again by position, so a ViewBinder footer item can adjust the
        // spinner row.
        T item = getItem(position);
        if (item instanceof ViewBinder) {
            ((ViewBinder) item).bindView(holder.itemView, position);
        }
    }
    @Override
    public BaseListAdapter.ItemViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        // The container starts empty; its content comes from GroupBinder.bindGroupView. Because
        // holders are reused, that method may receive a container that still holds views from an
        // earlier group item.
        FrameLayout layout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        layout.setLayoutParams(params);
        return new BaseListAdapter.ItemViewHolder(layout);
    }
    @Override
    public void bindGroupHolder(RecyclerView.ViewHolder holder, int position) {
        T item = getItem(position);
        // The ViewGroup check keeps holders whose view is not a container from being passed on.
        if (item instanceof GroupBinder && holder.itemView instanceof ViewGroup) {
            ((GroupBinder) item).bindGroupView((ViewGroup) holder.itemView, position);
        }
    }
}
