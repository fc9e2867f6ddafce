package androidx.appsupport.madnetwork.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animation type 1, the default: the new ad slides up from below, the old one slides out upwards.
 */
class ModeOneItemAnimator extends BaseDecelerateItemAnimator {

    @Override
    protected boolean animateIn(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationY(holder.itemView.getHeight());
        return runIn(holder, holder.itemView.animate().translationY(0f));
    }

    @Override
    protected boolean animateOut(RecyclerView.ViewHolder holder) {
        return runOut(holder, holder.itemView.animate().translationY(-holder.itemView.getHeight()));
    }
}
