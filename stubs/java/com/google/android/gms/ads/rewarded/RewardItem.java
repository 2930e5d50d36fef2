// Stand-in for Google Mobile Ads (the ad service is not rebuilt): the reward a watched ad earns.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
