package androidx.appsupport.internal.ads.app;

import android.app.Application;

/**
 * Root of the ad application: a plain Application; AdApplication starts the networks.
 */
public class AdBaseApplication extends Application {
}
