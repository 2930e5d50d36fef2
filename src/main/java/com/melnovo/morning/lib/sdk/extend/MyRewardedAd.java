/*
 * Wraps one rewarded ad: it loads the ad, forwards load and show events to an AdvertCallback, and
 * manages two timers. A 40-minute timer reports the ad as expired through onAdvertTimeOver. A
 * one-minute watchdog reloads the ad if loading has not finished by then. When shown, the reward
 * is reported only when the ad closes, not at the moment it is earned. Dispose cancels both
 * timers.
 */
package com.melnovo.morning.lib.sdk.extend;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.melnovo.morning.lib.sdk.AdvertCallback;
import com.melnovo.morning.lib.sdk.SDKHelper;

import java.util.Date;

public class MyRewardedAd {
    private Activity mainActivity;
    private RewardedAd rewardedAd;
    protected CountDownTimer cancelDownTimer = null;
    public int nIndex = 0;
    private long nCreateTime = 0;//创建完成时间
    private long nEndTime = 0;//创建完毕40分钟后销毁
    /**
     * 1000 * 60 * 40 = 2,400,000 ms.
     */
    private long nDestoryTime = 1000 * 60 * 40;//指定多少毫秒后自动消亡广告
    /**
     * 1000 * 60 = 60,000 ms, the watchdog period before a reload.
     */
    private long nNextLoadAdTimeOnFail = 1000 * 60 * 1;//多久后重新尝试加载
    private CountDownTimer endCountDownTimer = null;//控制时间 销毁用控制
    private boolean bLoadFinish = false;
    private boolean bHadGetReward = false;//是否已经获取奖励
    private AdvertCallback advertCallback;
    /**
     * Self-reference so the anonymous callbacks can pass this wrapper to AdvertCallback.
     */
    private MyRewardedAd myRewardedAd;
    public MyRewardedAd(Activity activity, String adUnitId, AdvertCallback cb) {
        AdvertHelper.DebugLog("------advert:  MyRewardedAd（） : 开始广告初始化开始 ===========");
        // Each instance gets a distinct index from the shared counter.
        nIndex = AdvertHelper.GetGlobelIndex();
        Date date = new Date();
        mainActivity = activity;
        // The load callbacks use advertCallback and myRewardedAd, which are only assigned later in
        // this constructor.
        createAndLoadRewardedAd(mainActivity,adUnitId);
        advertCallback = cb;
        nCreateTime = date.getTime();
        nEndTime = nCreateTime + nDestoryTime;
        AdvertHelper.DebugLog("------advert:  MyRewardedAd（） : 开始广告初始化结束 ===========" +"nCreateTime:" +nCreateTime+"nEndTime:"+nEndTime);
        StartDestoryTime();
        myRewardedAd = this;


    }
    //启动销毁广告的时间程序-----
    private void StartDestoryTime() {
        AdvertHelper.DebugLog("------advert:  StartDestoryTime（） : 启动销毁程序 ===========" );
        if (endCountDownTimer == null) {
            // Interval equals total duration, so the timer serves only as a single delayed
            // onFinish.
            endCountDownTimer = new CountDownTimer(nDestoryTime, nDestoryTime) {

                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    AdvertHelper.DebugLog("------advert:  StartDestoryTime（） : 开始销毁程序 ===========");
                    if(advertCallback != null){
                        advertCallback.onAdvertTimeOver(myRewardedAd);
                    }
                }
            };
        }
        endCountDownTimer.start();
    }
    public void createAndLoadRewardedAd(Activity activity, String adUnitId) {
        AdvertHelper.DebugLog("------advert:  createAndLoadRewardedAd（） : 开始缓存广告 ===========" );
        // Cleared so both the watchdog and a retry see the new load as unfinished.
        bLoadFinish = false;
        rewardedAd = new RewardedAd(activity, adUnitId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                AdvertHelper.DebugLog("------advert:  onRewardedAdLoaded: 广告正常加载成功===========" );
                bLoadFinish =  true;
                if (cancelDownTimer != null) {
                    cancelDownTimer.cancel();
                    cancelDownTimer = null;
                }
                advertCallback.onRewardedAdLoaded(myRewardedAd);
            }
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                AdvertHelper.DebugLog("------advert:  onRewardedAdFailedToLoad: 广告正常加载失败===========" );
                bLoadFinish =  false;
                // Ad failed to load.
                advertCallback.onRewardedAdFailedToLoad(adError);
            }
        };
        // A synchronous exception from loadAd is shown as a toast and logged; the watchdog below
        // still starts and retries after a minute.
        try {
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        } catch (Exception e) {
            Toast.makeText(activity,"广告加载异常",Toast.LENGTH_SHORT).show();
            Log.e("Morning", "广告加载异常: " + e.toString());
        }
        AdvertHelper.DebugLog("------advert:  cancelDownTimer（） : 预防失败时间控制启动 ===========" );
        // Reuses an existing watchdog; start below restarts its countdown.
        if (cancelDownTimer == null) {
            cancelDownTimer = new CountDownTimer(nNextLoadAdTimeOnFail, nNextLoadAdTimeOnFail) {
                @Override
                public void onTick(long l) {
                    AdvertHelper.DebugLog("------advert:  cancelDownTimer（）onTick : onTick时间内广告开始 ===========" );
                    if (bLoadFinish) {
                        AdvertHelper.DebugLog("------advert:  cancelDownTimer（）onTick : 预防失败时间内广告完成加载 ===========" );
                        cancelDownTimer.cancel();
                        cancelDownTimer = null;
                    }
                }

                @Override
                public void onFinish() {
                    AdvertHelper.DebugLog("------advert:  cancelDownTimer（） : 预防失败时间结束 ===========" );
                // Reloads unless the load callback succeeded and the SDK also reports the ad as
                // loaded. For example, after a failed load bLoadFinish is false, so a new
                // RewardedAd is created a minute later.
                if(!(bLoadFinish && rewardedAd.isLoaded())) {
                    AdvertHelper.DebugLog("------advert:  cancelDownTimer（） : 预防失败时间内广告未完成加载，重试 ===========" );
                    cancelDownTimer.cancel();
                    cancelDownTimer = null;
                    // Each retry replaces rewardedAd and arms a fresh watchdog, so retries repeat
                    // every minute until a load succeeds.
                    createAndLoadRewardedAd(activity,adUnitId);
                   }
                }
            };
        }
        cancelDownTimer.start();
    }


    public void show() {

        // If the ad is not loaded, show does nothing apart from logging.
        if (rewardedAd.isLoaded()) {
            AdvertHelper.DebugLog("------advert:   rewardedAd.isLoaded: =========== " + true);
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {//用户可见时

                    // Ad opened.
                    AdvertHelper.DebugLog("------advert:   rewardedAd.Ad opened: ===========" );
                    advertCallback.onRewardedAdOpened();
                }

                @Override
                public void onRewardedAdClosed() {//关闭
                    AdvertHelper.DebugLog("------advert:   rewardedAd.Ad closed: ===========" );
                    // Set by onUserEarnedReward during this show; it decides which single callback
                    // the owner gets on close.
                    if (bHadGetReward) {//是否获取奖励了
                        advertCallback.onUserEarnedReward(myRewardedAd);
                    } else {
                        // When no reward was earned, reports the stored reference id with 0 before
                        // notifying the owner.
                        SDKHelper.submitADDataToMFSDK(mainActivity,AdvertHelper.refId,0);
                        advertCallback.onRewardedAdClosed(myRewardedAd);
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {

                    bHadGetReward = true;
                    // User earned reward.
                    AdvertHelper.DebugLog("------advert:   rewardedAd.Ad User earned reward: ===========" );
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display
                    AdvertHelper.DebugLog("------advert:   Ad failed to display: ===========" );
                    advertCallback.onRewardedAdFailedToShow(adError);
                }
            };
            rewardedAd.show(mainActivity, adCallback);
        } else {
            AdvertHelper.DebugLog("------advert: rewardedAd.isLoaded: =========== " + false);
        }
    }

    public RewardedAd GetRewardedAd() {
        return rewardedAd;
    }
    /**
     * Stops both timers so no expiry or reload fires after disposal; the RewardedAd reference is
     * kept.
     */
    public void Dispose() {
        if (endCountDownTimer != null) {
            endCountDownTimer.cancel();
            endCountDownTimer = null;
        }
        if (cancelDownTimer != null) {
            cancelDownTimer.cancel();
            cancelDownTimer = null;
        }
    }
}
