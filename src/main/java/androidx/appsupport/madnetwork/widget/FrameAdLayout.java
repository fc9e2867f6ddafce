package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The screen's ad slot: a template view (a plain grey loading placeholder, which can also hold a
 * house ad) under the monetize view that receives the network banners. The placeholder shows for
 * a timeout and then goes, unless a house ad fills it; it also goes when a banner arrives.
 */
public class FrameAdLayout extends FrameLayout {

    private static final long DEFAULT_SHIMMER_TIMEOUT = 5000L;

    private final FrameLayout templateView;
    private final FrameLayout monetizeView;
    private final Runnable hideShimmer = new Runnable() {
        @Override
        public void run() {
            if (templateView.getChildCount() == 0) templateView.setVisibility(GONE);
        }
    };

    public FrameAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        templateView = new FrameLayout(context);
        templateView.setBackgroundColor(0xFFE0E0E0);
        templateView.setMinimumHeight((int) (50 * getResources().getDisplayMetrics().density));
        templateView.setVisibility(GONE);
        monetizeView = new FrameLayout(context);
        monetizeView.setVisibility(GONE);
        monetizeView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                hideShimmer.run();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        addView(templateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(monetizeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** No loading placeholder: used when no network ad is expected (premium or offline). */
    public void hideShimmerNow() {
        removeCallbacks(hideShimmer);
        hideShimmer.run();
    }

    /** Shows the loading placeholder for the default timeout. */
    public void setDefaultShimmerTimeout() {
        removeCallbacks(hideShimmer);
        templateView.setVisibility(VISIBLE);
        postDelayed(hideShimmer, DEFAULT_SHIMMER_TIMEOUT);
    }

    public View getTemplateView() {
        return templateView;
    }

    public ViewGroup getMonetizeView() {
        return monetizeView;
    }
}
