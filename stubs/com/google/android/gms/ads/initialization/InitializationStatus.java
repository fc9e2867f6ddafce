/*
 * Stand-in for the Google Mobile Ads SDK initialisation result: it only tells that init finished.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
