/*
 * Tears down ad views and ad objects from several networks. The wrapper methods clear views at
 * widening scope and hand the wrapper to each network's banner loader. destroyAd dispatches on an
 * object's runtime type and calls that network's own cleanup.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.appsupport.madnetwork.widget.NativeAdView;

import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.unity3d.services.banners.BannerView;

import java.util.List;

public class AdDestroyer {

    /**
     * Delegates only to AdErrorCodes.clearNativeViews; no loader's banners are destroyed.
     */
    public static void destroyAdViews(final ViewGroup adWrapper) {
        AdErrorCodes.clearNativeViews(adWrapper);
    }

    public static void destroyNativeAds(final ViewGroup adWrapper) {
        AdErrorCodes.clearAdViews(adWrapper);
        MadBannerLoader.destroyBanners(adWrapper);
    }

    /**
     * Widest cleanup: it clears all views, then calls FanBannerLoader, MadBannerLoader and
     * UnityBannerLoader in turn. The Unity step acts only on a BannerView that is the wrapper's
     * first child.
     */
    public static void destroyAllAds(final ViewGroup adWrapper) {
        AdErrorCodes.clearAllViews(adWrapper);
        FanBannerLoader.destroyBanners(adWrapper);
        MadBannerLoader.destroyAllBanners(adWrapper);
        UnityBannerLoader.destroyBanner(adWrapper);
    }

    /**
     * Destroys each element in list order; elements of unrecognised types are skipped by
     * destroyAd.
     */
    public static void destroyAds(final List<?> ads) {
        if (!CollectionUtils.isEmpty(ads)) {
            for (Object ad : ads) {
                destroyAd(ad);
            }
        }
    }

    /**
     * Null and objects of any other type are ignored. An exception from a destroy call is
     * swallowed, so callers such as destroyAds keep going.
     */
    public static void destroyAd(final Object object) {
        try {
            if (object instanceof NativeAd) {
                final NativeAd nativeAd = (NativeAd) object;
                // A Facebook NativeAd is unregistered from its view before it is destroyed.
                nativeAd.unregisterView();
                nativeAd.destroy();
            } else if (object instanceof NativeBannerAd) {
                ((NativeBannerAd) object).destroy();
            } else if (object instanceof AdView) {
                ((AdView) object).destroy();
            } else if (object instanceof UnifiedNativeAd) {
                ((UnifiedNativeAd) object).destroy();
            } else if (object instanceof NativeContentAd) {
                ((NativeContentAd) object).destroy();
            } else if (object instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) object).destroy();
            } else if (object instanceof com.google.android.gms.ads.AdView) {
                ((com.google.android.gms.ads.AdView) object).destroy();
            } else if (object instanceof PublisherAdView) {
                ((PublisherAdView) object).destroy();
            } else if (object instanceof NativeAdView) {
                ((NativeAdView) object).destroy();
            } else if (object instanceof BannerView) {
                ((BannerView) object).destroy();
            }
        } catch (Throwable throwable) {
            // ignored
        }
    }
}
