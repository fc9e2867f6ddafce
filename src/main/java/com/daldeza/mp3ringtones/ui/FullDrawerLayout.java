/*
 * DrawerLayout that uses reflection, once from its constructor, to set its minimum drawer margin
 * to zero. If the field cannot be reached, the stack trace is printed and the layout keeps its
 * default margin.
 */
package com.daldeza.mp3ringtones.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.drawerlayout.widget.DrawerLayout;

import java.lang.reflect.Field;

public class FullDrawerLayout extends DrawerLayout {

    public FullDrawerLayout(Context context) {
        // Both shorter constructors chain to the three-argument one, so the margin is always
        // reset.
        this(context, null);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetDrawerField(this);
    }

    // Sets a private DrawerLayout field to zero through reflection so the drawer can span the whole layout.
    private void resetDrawerField(DrawerLayout layout) {
        try {
            Field mMinDrawerMarginField = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            mMinDrawerMarginField.setAccessible(true);
            mMinDrawerMarginField.set(layout, 0);
            // Asks for a new layout so the zero margin takes effect.
            layout.requestLayout();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
