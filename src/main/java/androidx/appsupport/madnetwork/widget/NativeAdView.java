package androidx.appsupport.madnetwork.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appsupport.madnetwork.ads.AdEventListener;
import androidx.appsupport.madnetwork.ads.AdImageLoader;
import androidx.appsupport.madnetwork.model.NativeMAdDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the house-ad layouts. A tap on a registered view opens the ad's click URL and reports
 * the click; destroy unregisters those views.
 */
public class NativeAdView extends FrameLayout {

    private final List<View> clickViews = new ArrayList<>();

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerViews(List<View> views, final NativeMAdDetails adDetails, final AdEventListener adListener) {
        unregisterViews();
        OnClickListener onClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAd(getContext(), adDetails.getClickUrl());
                if (adListener != null) adListener.onAdClicked();
            }
        };
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(onClick);
                clickViews.add(view);
            }
        }
    }

    /**
     * The media image is shown only when it is already cached; otherwise the media view is gone.
     */
    public void setMediaView(MediaView mediaView, boolean imageCached, NativeMAdDetails adDetails) {
        if (mediaView == null) return;
        mediaView.setVisibility(imageCached ? VISIBLE : GONE);
        if (imageCached) AdImageLoader.load(adDetails.getMediaUrl(), mediaView);
    }

    public void destroy() {
        unregisterViews();
    }

    private void unregisterViews() {
        for (View view : clickViews) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        clickViews.clear();
    }

    /** Opens the URL in a new task; an empty URL or no app to open it does nothing. */
    public static void openAd(Context context, String clickUrl) {
        if (context == null || TextUtils.isEmpty(clickUrl)) return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }
}
