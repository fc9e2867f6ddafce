package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Shows one of its child drawables at a time; a subclass picks which with selectChild. The
 * children live in a ContainerState that copies share until mutate(). The fade durations, padding
 * mode and dither flag are kept in the state for subclasses: children switch at once.
 */
abstract class BaseDrawableContainer extends Drawable implements Drawable.Callback {

    private ContainerState containerState;
    private Drawable current;
    private int alpha = 0xFF;
    private ColorFilter colorFilter;
    private boolean mutated;

    abstract ContainerState cloneState();

    void setContainerState(ContainerState state) {
        containerState = state;
        current = null;
    }

    /**
     * Copies made from the state afterwards create their children against these resources.
     */
    void applyResources(Resources res) {
        containerState.resources = res;
    }

    /**
     * Shows the child at index, or nothing for an index out of range. False when that child is
     * already shown.
     */
    boolean selectChild(int index) {
        Drawable next = index >= 0 && index < containerState.childCount ? containerState.children[index] : null;
        if (next == current) {
            return false;
        }
        if (current != null) {
            current.setVisible(false, false);
        }
        current = next;
        if (next != null) {
            next.setAlpha(alpha);
            next.setColorFilter(colorFilter);
            next.setState(getState());
            next.setBounds(getBounds());
            next.setVisible(isVisible(), true);
        }
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (current != null) {
            current.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (current != null) {
            current.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        if (current != null) {
            current.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return current == null || !current.isVisible() ? PixelFormat.TRANSPARENT : current.getOpacity();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (current != null) {
            current.setBounds(bounds);
        }
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        return current != null && current.setState(stateSet);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (current != null) {
            current.setVisible(visible, restart);
        }
        return changed;
    }

    /**
     * With constantSize the largest child sets the size, otherwise the child shown (-1 for none).
     */
    @Override
    public int getIntrinsicWidth() {
        int width = current != null ? current.getIntrinsicWidth() : -1;
        for (int i = 0; containerState.constantSize && i < containerState.childCount; i++) {
            width = Math.max(width, containerState.children[i].getIntrinsicWidth());
        }
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        int height = current != null ? current.getIntrinsicHeight() : -1;
        for (int i = 0; containerState.constantSize && i < containerState.childCount; i++) {
            height = Math.max(height, containerState.children[i].getIntrinsicHeight());
        }
        return height;
    }

    @Override
    public void applyTheme(Resources.Theme theme) {
        for (int i = 0; i < containerState.childCount; i++) {
            Drawable child = containerState.children[i];
            if (child.canApplyTheme()) {
                child.applyTheme(theme);
            }
        }
    }

    /**
     * The first call gives this drawable its own copy of the state.
     */
    @Override
    public Drawable mutate() {
        if (!mutated && super.mutate() == this) {
            ContainerState clone = cloneState();
            clone.mutate();
            setContainerState(clone);
            mutated = true;
        }
        return this;
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | containerState.getChangingConfigurations();
    }

    @Override
    public ConstantState getConstantState() {
        return containerState;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        if (who == current) {
            invalidateSelf();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        if (who == current) {
            scheduleSelf(what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        if (who == current) {
            unscheduleSelf(what);
        }
    }

    abstract static class ContainerState extends ConstantState {

        final BaseDrawableContainer owner;
        Resources resources;
        Drawable[] children;
        int childCount;
        int changingConfigurations;
        boolean variablePadding;
        boolean constantSize;
        boolean dither = true;
        int enterFadeDuration;
        int exitFadeDuration;

        /**
         * A copy of orig gets new instances of its children (from their constant states, against
         * res when given), called back on owner.
         */
        ContainerState(ContainerState orig, BaseDrawableContainer owner, Resources res) {
            this.owner = owner;
            resources = res != null ? res : orig != null ? orig.resources : null;
            if (orig == null) {
                children = new Drawable[10];
                return;
            }
            changingConfigurations = orig.changingConfigurations;
            variablePadding = orig.variablePadding;
            constantSize = orig.constantSize;
            dither = orig.dither;
            enterFadeDuration = orig.enterFadeDuration;
            exitFadeDuration = orig.exitFadeDuration;
            children = new Drawable[orig.children.length];
            childCount = orig.childCount;
            for (int i = 0; i < childCount; i++) {
                Drawable child = orig.children[i];
                ConstantState childState = child.getConstantState();
                if (childState != null) {
                    child = resources != null ? childState.newDrawable(resources) : childState.newDrawable();
                }
                child.setCallback(owner);
                children[i] = child;
            }
        }

        /**
         * Appends a hidden child and returns its index, growing the arrays when full.
         */
        final int addChild(Drawable drawable) {
            int pos = childCount;
            if (pos >= children.length) {
                growArray(pos, pos + 10);
            }
            drawable.mutate();
            drawable.setVisible(false, true);
            drawable.setCallback(owner);
            children[pos] = drawable;
            childCount++;
            changingConfigurations |= drawable.getChangingConfigurations();
            return pos;
        }

        public void growArray(int oldSize, int newSize) {
            Drawable[] grown = new Drawable[newSize];
            System.arraycopy(children, 0, grown, 0, oldSize);
            children = grown;
        }

        final int getCapacity() {
            return children.length;
        }

        final int getChildCount() {
            return childCount;
        }

        void mutate() {
            for (int i = 0; i < childCount; i++) {
                children[i].mutate();
            }
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }
    }
}
