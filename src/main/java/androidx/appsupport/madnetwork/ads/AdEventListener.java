package androidx.appsupport.madnetwork.ads;

import android.view.View;

/**
 * Outcome of one house-ad view: loaded with its view, clicked, or an error message.
 */
public interface AdEventListener {

    void onAdLoaded(View adView);

    void onAdClicked();

    void onError(String message);
}
