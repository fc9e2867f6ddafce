/*
 * Stand-in for the Google Mobile Ads SDK banner view (AdMob). No network: loadAd answers on the
 * main looper, with a plain placeholder naming the network when the ad unit id is non-empty, or
 * ERROR_CODE_NO_FILL when it is empty. A tap on the placeholder reports a click; destroy releases
 * the placeholder and the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Network name shown on the placeholder. */
    protected String getNetworkLabel() {
        return "AdMob";
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener == null) return;
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                TextView placeholder = new TextView(getContext());
                placeholder.setText(getNetworkLabel() + " test ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextColor(Color.BLACK);
                placeholder.setBackgroundColor(0xFFFFE082);
                placeholder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null) adListener.onAdClicked();
                    }
                });
                removeAllViews();
                addView(placeholder, new LayoutParams(
                        adSize.width > 0 ? (int) (adSize.width * density) : LayoutParams.MATCH_PARENT,
                        adSize.height > 0 ? (int) (adSize.height * density) : LayoutParams.WRAP_CONTENT));
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
