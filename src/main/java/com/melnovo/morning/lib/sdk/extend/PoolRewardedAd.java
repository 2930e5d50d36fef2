/*
 * Keeps a shared pool of up to three loaded rewarded video ads so one is ready to show at once.
 * The constructor starts a timer whose every tick calls CreateMyRewardedAd; each new MyRewardedAd
 * gets its own callback that adds it to the static list once loaded. When an ad times out, closes
 * or grants a reward, the callback disposes it, removes it from the list and requests a
 * replacement, which keeps the pool topped up. Static methods then find the first loaded ad to
 * test for or show; the list is static, so every instance shares it.
 */
package com.melnovo.morning.lib.sdk.extend;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.melnovo.morning.lib.sdk.AdvertCallback;
import com.melnovo.morning.lib.sdk.SDKHelper;

import java.util.ArrayList;
import java.util.List;

//广告池，
class PoolRewardedAd {
    /**
     * Context used to load every ad and to report reward results.
     */
    private Activity mainActivity;
    private static final int rewardedAdPoolCount = 3;  //缓存3个视频广告，递补方式提供；
    /**
     * Static, so ads loaded through any instance land in one shared pool that the static methods
     * read.
     */
    private static List<MyRewardedAd> listRewardedAd = new ArrayList<MyRewardedAd>();


    private CountDownTimer MyRewardedDownTimer = null;//倒计时对象

     /**
      * Passed unchanged to each MyRewardedAd created by CreateMyRewardedAd.
      */
     private  String  adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Serves both as the tick interval and, times four, as the timer's total run, so 5000 gives
     * ticks every 5 s for about 20 s.
     */
    private long nCreateCacheTime = 5000; //每5s缓存一个视频广告资源；


    //Constructors with args
    public PoolRewardedAd(Activity activity) {
        mainActivity = activity;
        InitListRewardedAd();
    }


    private void InitListRewardedAd() {
        AdvertHelper.DebugLog("------advert:  InitListRewardedAd;MyRewardedDownTimer Start ===========");
        // The timer is reused if it already exists; it only goes back to null in onFinish.
        if (MyRewardedDownTimer == null)
            MyRewardedDownTimer = new CountDownTimer(nCreateCacheTime * 4, nCreateCacheTime) {   //--【20，可以调整】
                @Override
                public void onTick(long millisUntilFinished) {
                    AdvertHelper.DebugLog("------advert:  onTick end ;CreateMyRewardedAd start ===========");
                    // Each tick starts one load request, so a run of the timer asks for a few ads
                    // spaced 5 s apart rather than all at once.
                    CreateMyRewardedAd();
                }

                @Override
                public void onFinish() {
                    AdvertHelper.DebugLog("------advert:  onFinish end ; ===========");
                    // Clearing the field lets a later call build a fresh timer instead of
                    // restarting a finished one.
                    MyRewardedDownTimer.cancel();
                    MyRewardedDownTimer = null;
                }
            };

        MyRewardedDownTimer.start();
    }

    public void CreateMyRewardedAd() {
        AdvertCallback callback = new AdvertCallback() {

            @Override
            public void onAdvertTimeOver(MyRewardedAd rewardedAd) {
                AdvertHelper.DebugLog("------advert:  this.rewardedAd.Ad timeOver: ===========" +
                        "nIndex:" + rewardedAd.nIndex);
                // An expired ad is dropped from the pool before a new one is requested, so the
                // pool never counts it as available.
                if (PoolRewardedAd.RemoveRewardedAd(rewardedAd)) {
                    AdvertHelper.DebugLog("------advert:  RemoveRewardedAd sucess: ===========" +
                            "nIndex:" + rewardedAd.nIndex);
                } else {
                    AdvertHelper.DebugLog("------advert:  RemoveRewardedAd fail: ===========");
                }

                CreateMyRewardedAd();
            }

            @Override
            public void onRewardedAdLoaded(MyRewardedAd rewardedAd) {
                AdvertHelper.DebugLog("------advert:  AddRewardedAd 添加广告: ===========" +
                        "nIndex:" + rewardedAd.nIndex);
                // Returns false and leaves the list unchanged when three ads are already held; the
                // result is not checked here.
                PoolRewardedAd.AddRewardedAd(rewardedAd);
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onRewardedAdOpened() {
                AdvertHelper.DebugLog("------advert:  rewardedAd.Ad opened: ===========");
            }

            @Override
            public void onRewardedAdClosed(MyRewardedAd rewardedAd) {
                AdvertHelper.DebugLog("------advert:  rewardedAd.Ad closed: ===========");
                // Removing the shown ad stops GetRewardedAd from handing out the same ad again.
                if (PoolRewardedAd.RemoveRewardedAd(rewardedAd)) {
                    AdvertHelper.DebugLog("------advert:  RemoveRewardedAd sucess: 移除当前广告成功 ===========");
                } else {
                    AdvertHelper.DebugLog("------advert:  RemoveRewardedAd fail: 移除当前广告失败===========");
                }
                // 删除后，后台从新缓存新的；
                AdvertHelper.DebugLog("------advert:  CreateMyRewardedAd new : 重新缓存新的广告 ===========");

                  CreateMyRewardedAd();
            }

            @Override
            public void onUserEarnedReward(MyRewardedAd rewardedAd) {
                AdvertHelper.DebugLog("------advert:  rewardedAd.Ad User earned reward: 获取奖励 ===========" +
                        "nIndex:" + rewardedAd.nIndex);
                // The ad is removed before the reward is reported, so a second lookup cannot
                // return this used ad.
                if (PoolRewardedAd.RemoveRewardedAd(rewardedAd)) {
                    AdvertHelper.DebugLog("------advert:  RemoveRewardedAd sucess: 移除当前广告成功 ===========");
                } else {
                    AdvertHelper.DebugLog("------advert:  RemoveRewardedAd fail: 移除当前广告失败===========");
                }

                //--【回调】------------------------
                AdvertHelper.DebugLog("------advert:  onHandlerCommonPlatformMessage: 执行回调 ===========");
                // The bundle carries the event name and reference id to SDKHelper so the caller
                // can grant the reward.
                Bundle adData = new Bundle();
                adData.putString("eventName", SDKHelper.Enum_ShowAdVideo);
                adData.putString("refId", SDKHelper.videoRefId);
                SDKHelper.onHandlerCommonPlatformMessage(adData);
                // Reports the result with 1 here, while onRewardedAdFailedToShow reports 0 for the
                // same reference id.
                SDKHelper.submitADDataToMFSDK(mainActivity, AdvertHelper.refId, 1);

                // 删除后，后台从新缓存新的；
                AdvertHelper.DebugLog("------advert:  CreateMyRewardedAd new : 重新缓存新的广告 ===========");
                CreateMyRewardedAd();

            }

            @Override
            public void onRewardedAdFailedToShow(AdError adError) {
                SDKHelper.submitADDataToMFSDK(mainActivity, AdvertHelper.refId, 0);
                AdvertHelper.DebugLog("Ad failed to display:显示广告失败 ===========");
            }
        };
        // Create the reward video ad.
        AdvertHelper.DebugLog("------advert:  MyRewardedAd new : 开始加载广告 ===========");
        // The object is not kept here; it only reaches the pool through onRewardedAdLoaded.
        new MyRewardedAd(mainActivity, adUnitId, callback);
    }

    public static void StartShowAdvert() {
        MyRewardedAd rewardedAd = GetRewardedAd();
        // Does nothing but log when no loaded ad is found in the pool.
        if (rewardedAd != null && rewardedAd.GetRewardedAd().isLoaded()) {
            AdvertHelper.DebugLog("------advert:  Start Show Advert: ===========" + 1);
            rewardedAd.show();

        } else {
            AdvertHelper.DebugLog("------advert:  Dont have any RewardedAd: ===========" + 2);
        }

    }

    public static boolean GetBHaveAdToShow() {
        MyRewardedAd rewardedAd = GetRewardedAd();
        if (rewardedAd != null && rewardedAd.GetRewardedAd().isLoaded()) {
            return true;
        }
        return false;
    }

    public static boolean AddRewardedAd(MyRewardedAd rewardedAd) {
        // Caps the pool at rewardedAdPoolCount, for example a fourth load while three ads are held
        // is refused.
        if (listRewardedAd.size() >= rewardedAdPoolCount) {
            return false;
        }

        listRewardedAd.add(rewardedAd);
        DebugRewardInfo();
        return true;
    }

    /**
     * Scans in insertion order and returns the first ad whose underlying ad exists and is loaded,
     * or null when the list is empty or none are loaded.
     */
    public static MyRewardedAd GetRewardedAd() {
        MyRewardedAd rewardedAd = null;

        if (!listRewardedAd.isEmpty()) {
            for (int i = 0; i < listRewardedAd.size(); i++) {
                rewardedAd = listRewardedAd.get(i);
                if (rewardedAd.GetRewardedAd() != null && rewardedAd.GetRewardedAd().isLoaded())
                    return rewardedAd;
            }
        }

        return null;
    }

    private static void DebugRewardInfo() {
        if (!listRewardedAd.isEmpty()) {
            for (int i = 0; i < listRewardedAd.size(); i++) {
                MyRewardedAd myRewardedAd = listRewardedAd.get(i);
                AdvertHelper.DebugLog("------advert:  myRewardedAd nIndex: ==========="
                        + myRewardedAd.nIndex
                        + "  i:" + i
                        + "  size:" + listRewardedAd.size());
            }
        }
    }


    /**
     * The index must be within the list, because List.remove throws otherwise; the removed ad is
     * disposed before it is returned.
     */
    public static MyRewardedAd RemoveRewardedAd(int index) {
        MyRewardedAd myRewardedAd = listRewardedAd.remove(index);
        myRewardedAd.Dispose();
        DebugRewardInfo();
        return myRewardedAd;
    }

    public static boolean RemoveRewardedAd(MyRewardedAd myRewardedAd) {
        // Disposes the ad even when it is not in the list; the result only tells whether it was
        // found and removed.
        myRewardedAd.Dispose();  //直接释放；
        boolean bResult = listRewardedAd.remove(myRewardedAd);
        DebugRewardInfo();
        return bResult;
    }

}
