/*
 * Stand-in for the Google Ad Manager banner view: the AdMob stand-in's behaviour, labelled with
 * its own network.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    @Override
    protected String getNetworkLabel() {
        return "Ad Manager";
    }
}
