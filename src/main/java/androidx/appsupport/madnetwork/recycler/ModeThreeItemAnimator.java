package androidx.appsupport.madnetwork.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animation type 3: the new ad slides in from the right, the old one slides out to the left.
 */
class ModeThreeItemAnimator extends BaseDecelerateItemAnimator {

    @Override
    protected boolean animateIn(RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationX(holder.itemView.getWidth());
        return runIn(holder, holder.itemView.animate().translationX(0f));
    }

    @Override
    protected boolean animateOut(RecyclerView.ViewHolder holder) {
        return runOut(holder, holder.itemView.animate().translationX(-holder.itemView.getWidth()));
    }
}
