/*
 * Stand-in for the Meta Audience Network SDK native ad (see NativeAdBase); unregisterView has no
 * registered view to release.
 */
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void unregisterView() {
    }
}
