package androidx.appsupport.internal.ads.app;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.List;

import unnamed.ActivityStateUtils;
import unnamed.AdCallback;
import unnamed.AdNetwork;
import unnamed.AdNetworkManager;

/**
 * Adds the splash networks and the screens' ad shortcuts to the ad activity chain.
 */
public class AdActivityBase extends NativeAdRecyclerActivity {

    /**
     * Networks a splash ad is loaded from, in order; by default the manager's list.
     */
    protected List<AdNetwork> getSplashNetworks() {
        return AdNetworkManager.getInstance().getNetworks(this);
    }

    /**
     * Networks an ad chain falls back to; by default the manager's list.
     */
    protected List<AdNetwork> getFallbackNetworks() {
        return AdNetworkManager.getInstance().getNetworks(this);
    }

    /**
     * Starts loading the splash ad from the splash networks, so it is ready when the splash
     * screen asks for it.
     */
    protected void startSplash() {
        if (adDisplay != null) {
            adDisplay.preload(this, getSplashNetworks());
        }
    }

    /**
     * Shows the loaded interstitial on a back press; when it closes, the back press goes on with
     * that ad used, so the screen takes its next choice (home: the ad chain or the rate dialog).
     */
    public void showInterstitialAd() {
        showAdInterstitial(new AdCallback() {
            @Override
            public void onAdClosed(AdNetwork network) {
                if (!ActivityStateUtils.isFinishingOrDestroyed(AdActivityBase.this)) onBackPressed();
            }
        });
    }

    /**
     * True when there is a display and networks an ad chain can fall back to.
     */
    public boolean hasAdConfig() {
        List<AdNetwork> networks = getFallbackNetworks();
        return adDisplay != null && networks != null && !networks.isEmpty();
    }

    /**
     * True when an interstitial is loaded and may be shown now.
     */
    public boolean isInterstitialReady() {
        return isAdLoaded() && canShowAd(0);
    }

    /**
     * Shows an interstitial over the dialog when the dialog shows, if showAd is set. Must be called
     * before the dialog is shown.
     */
    public void showAdDialog(Dialog dialog, final boolean showAd) {
        if (dialog == null || !showAd) return;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                showAdOptional(null, true);
            }
        });
    }
}
