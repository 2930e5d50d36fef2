// Stand-in for Google Mobile Ads (the ad service is not rebuilt): an error of loading an ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
