package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Shows one of its child drawables at a time; a subclass picks which with selectChild. The
 * children live in a ContainerState that copies share until mutate(). The padding and size modes,
 * fade durations and dither flag are only kept in the state: children switch at once, and the
 * size is the shown child's.
 */
abstract class BaseDrawableContainer extends Drawable {

    private ContainerState containerState;
    private Drawable current;
    private int currentIndex = -1;
    private int alpha = 0xFF;
    private ColorFilter colorFilter;

    abstract ContainerState cloneState();

    /**
     * Takes the state and shows its child at the index shown before.
     */
    void setContainerState(ContainerState state) {
        containerState = state;
        current = null;
        selectChild(currentIndex);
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
        current = next;
        currentIndex = next != null ? index : -1;
        if (next != null) {
            next.setAlpha(alpha);
            next.setColorFilter(colorFilter);
            next.setState(getState());
            next.setBounds(getBounds());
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
        return current != null ? current.getOpacity() : PixelFormat.TRANSPARENT;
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
    public int getIntrinsicWidth() {
        return current != null ? current.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return current != null ? current.getIntrinsicHeight() : -1;
    }

    /**
     * Gives this drawable its own copy of the state, with its own children. The subclass calls it
     * once.
     */
    @Override
    public Drawable mutate() {
        ContainerState clone = cloneState();
        for (int i = 0; i < clone.childCount; i++) {
            clone.children[i].mutate();
        }
        setContainerState(clone);
        return this;
    }

    @Override
    public ConstantState getConstantState() {
        return containerState;
    }

    abstract static class ContainerState extends ConstantState {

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
         * A copy of orig gets new instances of its children from their constant states (against
         * res when given). The owner is not kept: children get no callback, so they change only
         * when the container calls them.
         */
        ContainerState(ContainerState orig, BaseDrawableContainer owner, Resources res) {
            resources = res != null || orig == null ? res : orig.resources;
            children = new Drawable[orig != null ? orig.children.length : 10];
            if (orig == null) {
                return;
            }
            changingConfigurations = orig.changingConfigurations;
            variablePadding = orig.variablePadding;
            constantSize = orig.constantSize;
            dither = orig.dither;
            enterFadeDuration = orig.enterFadeDuration;
            exitFadeDuration = orig.exitFadeDuration;
            childCount = orig.childCount;
            for (int i = 0; i < childCount; i++) {
                Drawable child = orig.children[i];
                ConstantState childState = child.getConstantState();
                if (childState != null) {
                    child = resources != null ? childState.newDrawable(resources) : childState.newDrawable();
                }
                children[i] = child;
            }
        }

        /**
         * Appends a child (mutated, so that it shares nothing with other users of its resource)
         * and returns its index, growing the arrays when full.
         */
        final int addChild(Drawable drawable) {
            if (childCount >= children.length) {
                growArray(childCount, childCount + 10);
            }
            children[childCount] = drawable.mutate();
            changingConfigurations |= drawable.getChangingConfigurations();
            return childCount++;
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

        /**
         * Gives a copy its own subclass data (the children are mutated by the drawable).
         */
        abstract void mutate();

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }
    }
}
