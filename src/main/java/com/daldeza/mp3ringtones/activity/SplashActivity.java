/*
 * Decides at launch whether to show a splash ad before opening MainActivity. On the ad path it
 * shows the splash layout, waits 5000 ms, then asks the FAN, MAD and UNITY networks for an ad and
 * opens MainActivity when that ad closes. Otherwise it opens MainActivity at once. Showing an ad
 * writes a value under SPLASH_AD in preferences, which the next launch reads.
 */
package com.daldeza.mp3ringtones.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appsupport.internal.ads.app.SplashAdActivity;

import com.daldeza.mp3ringtones.R;

import java.util.Arrays;
import java.util.List;

import unnamed.ActivityStateUtils;
import unnamed.AdCallback;
import unnamed.AdNetwork;
import unnamed.PrefsUtil;

public class SplashActivity extends SplashAdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeLoader.native_setup(this);
        // The splash ad path is taken when the SPLASH_AD preference is false and
        // ActivityStateUtils reports ads not blocked, or when isAdReady(50, 4) returns true.
        boolean showAds = !PrefsUtil.getBoolean(this, "SPLASH_AD", false) && !ActivityStateUtils.isAdBlocked(this);
        if (showAds || isAdReady(50, 4)) {
            setContentView(R.layout.activify_splash);
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips loading if the user left the screen during the 5000 ms wait.
                    if (!ActivityStateUtils.isFinishingOrDestroyed(SplashActivity.this)) {
                        try {
                            // Any throwable from loading is caught and ignored.
                            loadSplashAd();
                        } catch (Throwable e) {
                        }
                    }
                }
            }, 5000);
        } else {
            startMainActivity();
        }
    }

    @Override
    protected void startSplash() {
        super.startSplash();
    }

    @Override
    protected List<AdNetwork> getSplashNetworks() {
        // Networks handed to the base splash logic, in the order ADM, FAN, MAD; loadSplashAd
        // passes its own separate list.
        return Arrays.asList(
                AdNetwork.ADM,
                AdNetwork.FAN,
                AdNetwork.MAD);
    }

    private void loadSplashAd() {
        showAdFromNetworks(new AdCallback() {
            @Override
            public void onAdClosed(AdNetwork ad) {
                // MainActivity opens only after the ad closes, not when it is shown.
                startMainActivity();
            }

            @Override
            public void onAdShown(AdNetwork ad) {
                PrefsUtil.writeString(SplashActivity.this, "SPLASH_AD", "true");
            }
        }, Arrays.asList(
                AdNetwork.FAN,
                AdNetwork.MAD,
                AdNetwork.UNITY)
        );
    }

    private void startMainActivity() {
        try {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            // Finishing removes the splash screen, so going back from MainActivity does not return
            // here.
            finish();
        } catch (Throwable e) {

        }
    }
}
