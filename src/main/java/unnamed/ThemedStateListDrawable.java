/*
 * Shows one of several child drawables depending on the view state, inflated from a selector-style
 * XML element with <item> children. inflate reads the root attributes into the shared
 * ThemedStateListState, then adds each direct <item> as a child along with its state set.
 * onStateChange then picks the first child whose state set matches. Drawables created from the
 * same state share its stateSets array until mutate() copies it, so mutate must be called before
 * changing one drawable on its own.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.appcompat.resources.R;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.res.TypedArrayUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("RestrictedAPI")
class ThemedStateListDrawable extends BaseDrawableContainer {

    private ThemedStateListState state;
    private boolean mutated;

    @Override
    BaseDrawableContainer.ContainerState cloneState() {
        return newStateListState();
    }

    ThemedStateListDrawable() {
        this(null, null);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        final boolean changed = super.onStateChange(stateSet);

        // The first match in insertion order wins: with a state_pressed item listed before an item
        // with no states, a pressed state picks index 0 and any other state picks index 1.
        int idx = state.indexOfStateSet(stateSet);
        // On no match, retries against the empty wildcard set, which only items without required
        // (positive) states can match.
        if (idx < 0) {
            idx = state.indexOfStateSet(StateSet.WILD_CARD);
        }

        // Reports a change if either the container's own state handling or the child selection
        // changed.
        return selectChild(idx) || changed;
    }

    public void inflate(Context context, Resources r, XmlPullParser parser,
                        AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        final TypedArray a = TypedArrayUtils.obtainAttributes(r, theme, attrs, R.styleable.StateListDrawable);
        setVisible(a.getBoolean(R.styleable.StateListDrawable_android_visible, true), true);

        updateStateFromTypedArray(a);
        applyResources(r);
        // Recycled before child parsing, since each <item> obtains its own TypedArray.
        a.recycle();

        // Inflation will advance the XmlPullParser and AttributeSet.
        inflateChildElements(context, r, parser, attrs, theme);

        // Selects the initial child for the current state now that all items are present.
        onStateChange(getState());
    }

    private void updateStateFromTypedArray(TypedArray a) {
        final ThemedStateListState state = this.state;

        // TypedArray.getChangingConfigurations exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            // Account for any configuration changes.
            state.changingConfigurations |= a.getChangingConfigurations();
        }

        // Each attribute falls back to the value already in state, so an absent attribute leaves
        // that value unchanged.
        state.variablePadding = a.getBoolean(
                R.styleable.StateListDrawable_android_variablePadding,
                state.variablePadding);

        state.constantSize = a.getBoolean(
                R.styleable.StateListDrawable_android_constantSize,
                state.constantSize);

        state.enterFadeDuration = a.getInt(
                R.styleable.StateListDrawable_android_enterFadeDuration,
                state.enterFadeDuration);

        state.exitFadeDuration = a.getInt(
                R.styleable.StateListDrawable_android_exitFadeDuration,
                state.exitFadeDuration);

        state.dither = a.getBoolean(
                R.styleable.StateListDrawable_android_dither,
                state.dither);
    }

    private void inflateChildElements(Context context, Resources r, XmlPullParser parser,
                                      AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        final ThemedStateListState state = this.state;

        int type;

        // Items must sit exactly one level below the current element; the loop ends at the end tag
        // that closes that element or at the end of the document.
        final int innerDepth = parser.getDepth() + 1;
        int depth;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth = parser.getDepth()) >= innerDepth
                || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            // Tags nested deeper, and tags other than <item> at this level, are ignored.
            if (depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }

            final TypedArray a = TypedArrayUtils.obtainAttributes(r, theme, attrs, R.styleable.StateListDrawableItem);

            Drawable dr = null;
            // First look for the drawable attribute.
            int drawableRes = a.getResourceId(R.styleable.StateListDrawableItem_android_drawable, -1);
            // Only a positive resource id is loaded; otherwise the drawable must come from a child
            // element.
            if (drawableRes > 0) {
                dr = ResourceManagerInternal.get()
                        .getDrawable(context, drawableRes);
            }

            a.recycle();

            // Read from the same AttributeSet, which at this point describes the current <item>.
            final int[] states = extractStateSet(attrs);

            if (dr == null) {
                // Seek to the next drawable, event, or the closing tag.
                while ((type = parser.next()) == XmlPullParser.TEXT) {
                }

                // After the text is skipped, the next event must open a drawable element; anything
                // else, such as the item's own end tag, is an error.
                if (type != XmlPullParser.START_TAG) {
                    throw new XmlPullParserException(
                            parser.getPositionDescription()
                                    + ": <item> tag requires a 'drawable' attribute or "
                                    + "child tag defining a drawable");
                }
                // The theme-aware overload exists only from API 21.
                if (Build.VERSION.SDK_INT >= 21) {
                    dr = Drawable.createFromXmlInner(r, parser, attrs, theme);
                } else {
                    dr = Drawable.createFromXmlInner(r, parser, attrs);
                }
            }

            // Adds the drawable even for an empty state set, which then matches every state.
            state.addState(states, dr);
        }
    }

    int[] extractStateSet(AttributeSet attrs) {
        int j = 0;
        final int numAttrs = attrs.getAttributeCount();
        int[] states = new int[numAttrs];
        for (int i = 0; i < numAttrs; i++) {
            final int attrResId = attrs.getAttributeNameResource(i);
            switch (attrResId) {
                // Attributes without a resource id, along with id and drawable, are not states.
                case 0:
                case android.R.attr.id:
                case android.R.attr.drawable:
                    break;
                default:
                    // Every other attribute is a state; false values are stored negated.
                    states[j++] = attrs.getAttributeBooleanValue(i, false) ? attrResId : -attrResId;
            }
        }
        // For state_pressed="true" state_enabled="false" drawable="...", j is 2 and the result is
        // {state_pressed, -state_enabled}; trimming drops the unused slots.
        states = StateSet.trimStateSet(states, j);
        return states;
    }

    @Override
    public Drawable mutate() {
        // Guarded by mutated, so the state-set arrays are deep-copied at most once per drawable.
        if (!mutated && super.mutate() == this) {
            state.mutate();
            mutated = true;
        }
        return this;
    }

    ThemedStateListState newStateListState() {
        // The new state shares this state's stateSets array; no copy is made until mutate.
        return new ThemedStateListState(state, this, null);
    }

    @Override
    public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);

        // Reselects the child for the current state once the theme has been applied.
        onStateChange(getState());
    }

    @Override
    void setContainerState(BaseDrawableContainer.ContainerState state) {
        super.setContainerState(state);

        // Keeps the typed reference pointing at the same state object as the container.
        if (state instanceof ThemedStateListState) {
            this.state = (ThemedStateListState) state;
        }
    }

    ThemedStateListDrawable(ThemedStateListState state, Resources res) {
        // Wraps the given state in a new one that shares its stateSets, and selects a child right
        // away.
        setContainerState(new ThemedStateListState(state, this, res));
        onStateChange(getState());
    }

    ThemedStateListDrawable(ThemedStateListState state) {
        if (state != null) {
            // Uses the given state object directly rather than wrapping it.
            setContainerState(state);
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    static class ThemedStateListState extends BaseDrawableContainer.ContainerState {

        int[][] stateSets;

        ThemedStateListState(ThemedStateListState orig,
                             ThemedStateListDrawable owner, Resources res) {
            super(orig, owner, res);

            if (orig != null) {
                stateSets = orig.stateSets;
            } else {
                // With no original, the array starts at the container's capacity and is enlarged
                // by growArray.
                stateSets = new int[getCapacity()][];
            }
        }

        @Override
        void mutate() {
            final int[][] origStateSets = this.stateSets;
            // Copies each row, so edits to this state's sets no longer reach drawables still
            // sharing the original.
            final int[][] newStateSets = new int[origStateSets.length][];
            for (int i = origStateSets.length - 1; i >= 0; i--) {
                newStateSets[i] = origStateSets[i] != null ? origStateSets[i].clone() : null;
            }
            this.stateSets = newStateSets;
        }

        int addState(int[] stateSet, Drawable drawable) {
            final int pos = addChild(drawable);
            // stateSets is indexed by child position, so it must stay at least as long as the
            // child array.
            stateSets[pos] = stateSet;
            return pos;
        }

        int indexOfStateSet(int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int N = getChildCount();
            for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Drawable newDrawable() {
            return new ThemedStateListDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new ThemedStateListDrawable(this, res);
        }

        @Override
        public void growArray(int oldSize, int newSize) {
            super.growArray(oldSize, newSize);

            // Grows stateSets to newSize and keeps the first oldSize entries, so it stays parallel
            // to the children.
            final int[][] newStateSets = new int[newSize][];
            System.arraycopy(stateSets, 0, newStateSets, 0, oldSize);
            stateSets = newStateSets;
        }

    }
}
