/*
 * Keeps an activity's content child exactly as tall as the visible window area, so an on-screen
 * keyboard shrinks the layout instead of covering it. The constructor finds the first child of the
 * content frame. attach registers a global layout listener that runs adjustLayout whenever the
 * view tree lays out, and detach removes it. release only drops the references, so detach has to
 * be called first; after release, detach finds no observer.
 */
package com.daldeza.mp3ringtones.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * This is a helper class to resize window view stretch or compress when on-screen keyboard shows up or down.
 */
public class KeyboardResizeHelper {
    
    /**
     * Held in a field so detach can remove the same listener object that attach added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjustLayout();
        }
    };
    
    private final Rect visibleFrame = new Rect();
    private ViewGroup contentView;
    private View contentChild;
    private FrameLayout.LayoutParams childParams;
    private ViewTreeObserver observer;
    /**
     * Height last applied; starts at 0, so the first layout pass always sets a height.
     */
    private int lastHeight = 0;
    
    public KeyboardResizeHelper(Activity activity) {
        try {
            contentView = activity.findViewById(android.R.id.content);
            if (contentView != null) {
                contentChild = contentView.getChildAt(0);
                if (contentChild != null) {
                    // A cast failure is caught below and leaves childParams null, which makes
                    // adjustLayout do nothing.
                    childParams = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
                }
            }
        } catch (Throwable e) {
            // ignore it
        }
    }
    
    public void detach() {
        try {
            if (observer != null && observer.isAlive()) {
                // removeOnGlobalLayoutListener exists from API 16 on; older releases only have the
                // removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(onGlobalLayoutListener);
                } else {
                    observer.removeGlobalOnLayoutListener(onGlobalLayoutListener);
                }
            }
        } catch (Throwable e) {
            // ignore it
        }
    }
    
    public void attach() {
        try {
            // A ViewTreeObserver can stop being alive, so a dead one is swapped for the child's
            // current observer before adding the listener.
            if ((observer == null || !observer.isAlive()) && contentChild != null) {
                observer = contentChild.getViewTreeObserver();
            }
            if (observer != null) {
                observer.addOnGlobalLayoutListener(onGlobalLayoutListener);
            }
        } catch (Throwable e) {
            // ignore it
        }
    }
    
    public void release() {
        contentChild = null;
        contentView = null;
        observer = null;
    }
    
    private void adjustLayout() {
        /*
         * Try to recalculate the height of the content layout so that it's height doesn't include the height of the opened keyboard.
         */
        if (contentView != null && childParams != null && contentChild != null) {
            try {
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                int currentHeight = visibleFrame.height();
                // Skips work when the height has not changed. Example: visible height 1800, then a
                // keyboard opens and it becomes 1100, so the child's height is set to 1100 and
                // laid out within the visible frame.
                if (currentHeight != lastHeight) {
                    childParams.height = currentHeight;
                    contentChild.layout(
                            visibleFrame.left,
                            visibleFrame.top,
                            visibleFrame.right,
                            visibleFrame.bottom
                    );
                    contentChild.requestLayout();
                    lastHeight = currentHeight;
                }
            } catch (Throwable e) {
                // ignore it
            }
        }
    }
}
