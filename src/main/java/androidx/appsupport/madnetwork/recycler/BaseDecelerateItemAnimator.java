/*
 * Serves as a base for item animators that animate only adds and removes. Both take 750 ms and
 * share one decelerating interpolator. Subclasses supply the view animation in animateIn and
 * animateOut, and runIn and runOut can start it and dispatch completion. Moves and changes are not
 * animated, and isRunning always returns false. runPendingAnimations, endAnimations and
 * endAnimation do nothing, so each animation starts directly inside animateAdd or animateRemove
 * instead of being queued.
 */
package androidx.appsupport.madnetwork.recycler;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

abstract class BaseDecelerateItemAnimator extends SimpleItemAnimator {

    /**
     * Static, so all instances share one interpolator, created on the first animation. A factor of
     * 2.0 makes the slowdown steeper than the default of 1.0.
     */
    private static DecelerateInterpolator interpolator;

    BaseDecelerateItemAnimator(){
        setAddDuration(750L);
        setRemoveDuration(750L);
    }

    @Override
    public void runPendingAnimations() {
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
    public boolean isRunning() {
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // If setup or the subclass throws, this returns false.
        try {
            setupAnimation(holder);
            return animateIn(holder);
        } catch (Throwable t) {
        }
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Same pattern as animateAdd: a throw from setup or animateOut returns false.
        try {
            setupAnimation(holder);
            return animateOut(holder);
        } catch (Throwable t) {
        }
        return false;
    }

    protected abstract boolean animateIn(RecyclerView.ViewHolder holder);

    protected abstract boolean animateOut(RecyclerView.ViewHolder holder);

    /**
     * Starts a subclass's in-animation for the add duration; its end tells the RecyclerView that
     * the add is finished.
     */
    protected boolean runIn(final RecyclerView.ViewHolder holder, ViewPropertyAnimator animator) {
        animator.setDuration(getAddDuration()).withEndAction(new Runnable() {
            @Override
            public void run() {
                dispatchAddFinished(holder);
            }
        }).start();
        return true;
    }

    /**
     * Starts a subclass's out-animation for the remove duration; at its end the view is reset for
     * reuse and the RecyclerView told that the remove is finished.
     */
    protected boolean runOut(final RecyclerView.ViewHolder holder, ViewPropertyAnimator animator) {
        animator.setDuration(getRemoveDuration()).withEndAction(new Runnable() {
            @Override
            public void run() {
                View view = holder.itemView;
                view.setAlpha(1f);
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                view.setScaleX(1f);
                view.setScaleY(1f);
                dispatchRemoveFinished(holder);
            }
        }).start();
        return true;
    }

    @Override
    public void endAnimations() {
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
    }

    /**
     * Applies the shared interpolator to the item view's animator, then calls endAnimation(holder), which is
     * empty here.
     */
    private void setupAnimation(RecyclerView.ViewHolder holder){
        if(interpolator == null) {
            interpolator = new DecelerateInterpolator(2.0f);
        }
        holder.itemView.animate().setInterpolator(interpolator);
        endAnimation(holder);
    }
}
