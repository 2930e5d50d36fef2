/*
 * Declares the events a pooled rewarded-ad wrapper reports to its owner: load success or failure,
 * opening, closing without reward, reward earned, display failure, and expiry of a cached ad that
 * was never shown.
 */
package com.melnovo.morning.lib.sdk;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.melnovo.morning.lib.sdk.extend.MyRewardedAd;

public interface AdvertCallback {
    //广告缓存加载完成，可以显示
    public void onRewardedAdLoaded(MyRewardedAd myRewardedAd);
    //广告缓存加载失败
    public void onRewardedAdFailedToLoad(LoadAdError adError);
    //广告开始播放
    public void onRewardedAdOpened();
    //广告被关闭
    public void onRewardedAdClosed(MyRewardedAd myRewardedAd);
    //用户获得了广告奖励
    public void onUserEarnedReward(MyRewardedAd myRewardedAd);
    //广告播放出错
    public void onRewardedAdFailedToShow(AdError adError);
    //长时间广告未加载，广告消亡
    public void onAdvertTimeOver(MyRewardedAd myRewardedAd);

}
