/*
 * Stand-in for the Google Mobile Ads SDK request: carries nothing; its no-fill code is the error
 * the stand-in loaders report for an empty ad unit id.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
