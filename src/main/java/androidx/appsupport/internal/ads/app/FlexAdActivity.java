/*
 * Builds banner requests whose per-network sizes can be overridden from stored preferences.
 * loadAdIntoGroup checks the builder and the ad space id. Then, for ADM, FAN, MAD and UNITY, it
 * reads the preference named by getNetworkKey and parses it as that network's size enum. It falls
 * back to the builder's size and then to a fixed default, and the built request goes to
 * AdActivity.loadAd.
 */
package androidx.appsupport.internal.ads.app;

import android.text.TextUtils;
import android.view.ViewGroup;

import unnamed.AdLoadListener;
import unnamed.AdErrorLogger;
import unnamed.AdNetwork;
import unnamed.BannerRequest;
import unnamed.BannerRequest.AdmSize;
import unnamed.BannerRequest.FanSize;
import unnamed.BannerRequest.MadSize;
import unnamed.BannerRequest.UnitySize;
import unnamed.PrefsUtil;
import unnamed.StringUtils;

/**
 * 灵活广告加载的活动
 */
public class FlexAdActivity extends AdActivity {

    /** 广告加载表现 **/
    public void loadAdById(int id, String adSpaceId, BannerRequest.Builder builder) {
        // If id is not in the current layout, container is null and is passed on unchanged.
        ViewGroup container = findViewById(id);
        loadAdIntoGroup(container, adSpaceId, builder);
    }

    /**
     * 广告加载表现
     *
     * @param container  广告容器
     * @param adSpaceId  广告唯一标识
     * @param builder    广告请求构造器
     */
    public void loadAdIntoGroup(
            ViewGroup container, String adSpaceId, BannerRequest.Builder builder
    ) {
        if (builder == null) {
            // No request exists yet, so the report carries no listener.
            AdErrorLogger.report(
                    AdNetwork.NONE, container, "NetBuilder must not be null", null
            );
            return;
        }
        if (StringUtils.isEmpty(adSpaceId)) {
            // The request is built only so its listener can go with the error report.
            BannerRequest adRequest = builder.build();
            AdLoadListener listener = adRequest != null
                    ? adRequest.getListener() : null;
            AdErrorLogger.report(
                    AdNetwork.NONE, container, "AdSpaceId or NetBuilder must not be null", listener
            );
            return;
        }
        // Example: for adSpaceId "home", a stored "home_FAN" of " BANNER_HEIGHT_50 " is trimmed
        // and set as FanSize.BANNER_HEIGHT_50. Networks with no stored value keep the builder's
        // size.
        BannerRequest adRequest = builder.setAdmSize(getAdmSize(adSpaceId, builder.getAdmSize()))
                .setFanSize(getFanSize(adSpaceId, builder.getFanSize()))
                .setMadSize(getMadSize(adSpaceId, builder.getMadSize()))
                .setUnitySize(getUnitySize(adSpaceId, builder.getUnitySize()))
                .build();
        // loadAd then drops the request and reports it if the activity is finishing or destroyed.
        this.loadAd(container, adRequest);
    }

    /**
     * Names are matched exactly after trimming, and an unknown name makes valueOf throw, which is
     * caught. Bad or missing preferences therefore fall back to defaultSize, and a null
     * defaultSize falls back to NATIVE_MEDIUM. The other three getters follow the same steps.
     */
    public AdmSize getAdmSize(String adSpaceId, AdmSize defaultSize) {
        try {
            String netKey = getNetworkKey(adSpaceId, AdNetwork.ADM);
            String value = PrefsUtil.readString(this, netKey, null);
            if (!TextUtils.isEmpty(value))
                return AdmSize.valueOf(value.trim());
        } catch (Throwable ignored) {
        }
        return defaultSize == null ? AdmSize.NATIVE_MEDIUM : defaultSize;
    }

    public FanSize getFanSize(String adSpaceId, FanSize defaultSize) {
        try {
            String netKey = getNetworkKey(adSpaceId, AdNetwork.FAN);
            String value = PrefsUtil.readString(this, netKey, null);
            if (!TextUtils.isEmpty(value))
                return FanSize.valueOf(value.trim());
        } catch (Throwable ignored) {
        }
        return defaultSize == null ? FanSize.BANNER_HEIGHT_50 : defaultSize;
    }

    public MadSize getMadSize(String adSpaceId, MadSize defaultSize) {
        try {
            String netKey = getNetworkKey(adSpaceId, AdNetwork.MAD);
            String value = PrefsUtil.readString(this, netKey, null);
            if (!TextUtils.isEmpty(value))
                return MadSize.valueOf(value.trim());
        } catch (Throwable ignored) {
        }
        return defaultSize == null ? MadSize.BANNER : defaultSize;
    }

    public UnitySize getUnitySize(String adSpaceId, UnitySize defaultSize) {
        try {
            String netKey = getNetworkKey(adSpaceId, AdNetwork.UNITY);
            String value = PrefsUtil.readString(this, netKey, null);
            if (!TextUtils.isEmpty(value))
                return UnitySize.valueOf(value.trim());
        } catch (Throwable ignored) {
        }
        return defaultSize == null ? UnitySize.BANNER : defaultSize;
    }

    /**
     * Uses the enum constant name, so "home" and ADM give "home_ADM".
     */
    public String getNetworkKey(String adSpaceId, final AdNetwork network) {
        return adSpaceId + "_" + network.name();
    }
}
