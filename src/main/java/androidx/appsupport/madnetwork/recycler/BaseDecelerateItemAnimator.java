package androidx.appsupport.madnetwork.recycler;

import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Animates holders in and out with a decelerating curve. animateMove and animateChange return
 * false and run nothing.
 */
abstract class BaseDecelerateItemAnimator extends SimpleItemAnimator {

    /**
     * One interpolator is shared by all instances and created on first use.
     */
    private static DecelerateInterpolator interpolator;

    BaseDecelerateItemAnimator(){
        a(750L);
        b(750L);
    }

    @Override
    public void a() {
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder viewHolder, int fromX, int fromY, int toX, int toY) {
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        return false;
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public boolean c(RecyclerView.ViewHolder holder) {
        // Any exception returns false, and no animation is run for this holder.
        try {
            setupAnimation(holder);
            return animateIn(holder);
        } catch (Throwable t) {
        }
        return false;
    }

    @Override
    public boolean d(RecyclerView.ViewHolder holder) {
        try {
            setupAnimation(holder);
            return animateOut(holder);
        } catch (Throwable t) {
        }
        return false;
    }

    protected abstract boolean animateIn(RecyclerView.ViewHolder holder);

    protected abstract boolean animateOut(RecyclerView.ViewHolder holder);

    @Override
    public void b() {
    }

    @Override
    public void e(RecyclerView.ViewHolder item) {
    }

    /**
     * Applies the shared interpolator to the item view's animator, then calls e(holder), which is
     * empty here.
     */
    private void setupAnimation(RecyclerView.ViewHolder holder){
        if(interpolator == null) {
            interpolator = new DecelerateInterpolator(2.0f);
        }
        holder.itemView.animate().setInterpolator(interpolator);
        e(holder);
    }
}
