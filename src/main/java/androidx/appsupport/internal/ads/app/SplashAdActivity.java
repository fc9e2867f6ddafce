/*
 * Splash activity that replaces the display with a SplashAdDisplay after AdNetworkCheck.prepare,
 * and calls startSplash once super.onCreate has returned. Its fallback networks are the same list
 * as its splash networks.
 */
package androidx.appsupport.internal.ads.app;

import android.os.Bundle;

import java.util.List;

import unnamed.AdNetwork;
import unnamed.AdNetworkCheck;
import unnamed.SplashAdDisplay;

/**
 * 启动广告页面
 */
public class SplashAdActivity extends CleverAdActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSplash();
    }

    @Override
    protected void initAdDisplay() {
        AdNetworkCheck.prepare(this);
        adDisplay = new SplashAdDisplay(this);
        adDisplay.attach(this, true, null);
    }

    @Override
    protected List<AdNetwork> getSplashNetworks() {
        return super.getSplashNetworks();
    }

    @Override
    protected List<AdNetwork> getFallbackNetworks() {
        // Calls this class's getSplashNetworks, so a subclass overriding it changes both lists.
        return getSplashNetworks();
    }
}
