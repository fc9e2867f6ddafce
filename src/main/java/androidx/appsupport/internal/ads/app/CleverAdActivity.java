/*
 * Always builds a new DefaultAdDisplay in initAdDisplay, replacing any display already set, and
 * attaches it.
 */
package androidx.appsupport.internal.ads.app;

import unnamed.DefaultAdDisplay;

/**
 * 用于广告快速展示的活动
 */
public class CleverAdActivity extends AdActivityBase {

    @Override
    protected void initAdDisplay() {
        adDisplay = new DefaultAdDisplay(this);
        adDisplay.attach(this, true, null);
    }
}
