/*
 * Stand-in for the Unity Ads SDK banner view. No game engine, no network: load answers on the main
 * looper, with a plain placeholder naming the network when the placement id is non-empty, or a
 * NO_FILL error when it is empty. A tap on the placeholder reports a click; destroy releases the
 * placeholder, the listener and the BannerViewCache entry.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {

    public static class Listener {
        public void onBannerLoaded(BannerView bannerView) {
        }

        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
        }

        public void onBannerClick(BannerView bannerView) {
        }
    }

    private final String placementId;
    private final UnityBannerSize size;
    private Listener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId == null ? "" : placementId;
        this.size = size;
        BannerViewCache.getInstance().addBannerView(this);
    }

    /** The view id is the placement id. */
    String getViewId() {
        return placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Listener current = listener;
                if (current == null) return;
                if (TextUtils.isEmpty(placementId)) {
                    current.onBannerFailedToLoad(BannerView.this, new BannerErrorInfo("No fill", BannerErrorCode.NO_FILL));
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Unity Ads test ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextColor(Color.BLACK);
                placeholder.setBackgroundColor(0xFFA5D6A7);
                placeholder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onBannerClick(BannerView.this);
                    }
                });
                removeAllViews();
                addView(placeholder, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
                current.onBannerLoaded(BannerView.this);
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
        BannerViewCache.getInstance().removeBannerView(placementId);
    }
}
