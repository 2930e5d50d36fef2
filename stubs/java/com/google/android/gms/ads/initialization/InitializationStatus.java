// Stand-in for Google Mobile Ads (the ad service is not rebuilt): the status of initialisation.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
