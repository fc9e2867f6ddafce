/*
 * Custom view that fills a rectangle from the left edge across a share of its width equal to
 * progress / maxProgress, in the color given to setProgress. onSizeChanged caches the size that
 * onDraw uses.
 */
package com.daldeza.mp3ringtones.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DividerView extends View {
    
    private Paint paint = new Paint();
    private float viewWidth;
    private float viewHeight;
    private float progressFraction;
    private int progressColor;
    
    public DividerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    public DividerView(Context context) {
        this(context,null);
    }
    
    public DividerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    
    public DividerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fraction of 0, from non-positive progress or max, draws nothing beyond the view's
        // background.
        if(progressFraction>0){
            canvas.drawRect(0,0,viewWidth*progressFraction,viewHeight,paint);
        }
    }
    
    public void setProgress(int progress,int maxProgress,int color){
        if (progress > 0 && maxProgress > 0) {
            // Multiplying by 1f forces float division: progress 30 of 120 gives 0.25, so the bar
            // fills a quarter of the width.
            progressFraction = progress / (maxProgress * 1f);
        } else {
            progressFraction = 0;
        }
        // Kept only for getProgressColor; drawing reads the color from paint.
        progressColor=color;
        //判断是否有修改
        if(paint!=null && color!=paint.getColor()){
            paint.setColor(color);
        }
        invalidate();
    }
    
    public int getProgressColor(){
        return progressColor;
    }
    
}
