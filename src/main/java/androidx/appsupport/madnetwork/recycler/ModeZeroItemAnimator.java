package androidx.appsupport.madnetwork.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animation type 0: the new ad fades in, the old one fades out.
 */
class ModeZeroItemAnimator extends BaseDecelerateItemAnimator {

    @Override
    protected boolean animateIn(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0f);
        return runIn(holder, holder.itemView.animate().alpha(1f));
    }

    @Override
    protected boolean animateOut(RecyclerView.ViewHolder holder) {
        return runOut(holder, holder.itemView.animate().alpha(0f));
    }
}
