/*
 * RelativeLayout that measures as usual and then reports a square using the smaller of the
 * measured width and height.
 */
package com.daldeza.mp3ringtones.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayoutView extends RelativeLayout {

    public SquareLayoutView(Context context) {
        super(context);
    }

    public SquareLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int side = Math.min(measuredWidth, measuredHeight);
        // Example: measured at 400x300, the view reports 300x300. Children keep the sizes they
        // were measured with against the original specs.
        setMeasuredDimension(side, side);
    }

}
