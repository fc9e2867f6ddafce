/*
 * Stand-in for the Unity Ads SDK registry of live banner views, keyed by view id: a view is held
 * from its creation until destroy.
 */
package com.unity3d.services.banners;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BannerViewCache {

    private static final BannerViewCache instance = new BannerViewCache();

    private final Map<String, BannerView> views = new ConcurrentHashMap<>();

    public static BannerViewCache getInstance() {
        return instance;
    }

    void addBannerView(BannerView bannerView) {
        views.put(bannerView.getViewId(), bannerView);
    }

    public BannerView getBannerView(String viewId) {
        return views.get(viewId);
    }

    public void removeBannerView(String viewId) {
        views.remove(viewId);
    }
}
