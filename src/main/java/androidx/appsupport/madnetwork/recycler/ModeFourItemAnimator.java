package androidx.appsupport.madnetwork.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animation type 4: the new ad grows from its centre, the old one shrinks away.
 */
class ModeFourItemAnimator extends BaseDecelerateItemAnimator {

    @Override
    protected boolean animateIn(RecyclerView.ViewHolder holder) {
        holder.itemView.setScaleX(0f);
        holder.itemView.setScaleY(0f);
        return runIn(holder, holder.itemView.animate().scaleX(1f).scaleY(1f));
    }

    @Override
    protected boolean animateOut(RecyclerView.ViewHolder holder) {
        return runOut(holder, holder.itemView.animate().scaleX(0f).scaleY(0f));
    }
}
