/*
 * Holds static ad state shared across the app: the activity, one ad pool, the reference id of the
 * current show request, and a debug switch. Init stores the activity and starts the Mobile Ads
 * SDK. CreateMyPoolRewardAd then builds the pool with that activity. StartShowAdvert and
 * GetBHaveAdToShow forward to the pool only after the pool exists.
 */
package com.melnovo.morning.lib.sdk.extend;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.melnovo.morning.lib.utils.GameLog;

public class AdvertHelper {
    private static int nGlobleIndex = 0;
    /**
     * Pre-increments, so the first index handed out is 1 and each call returns a new value.
     */
    public static int GetGlobelIndex() {
        ++nGlobleIndex;
        return nGlobleIndex;
    }

    private static Activity mainActivity;
    public static void Init(Activity activity) {
        mainActivity = activity;
        DebugLog("------advert:  startInit MobileAds===========");
        MobileAds.initialize(mainActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                DebugLog("------advert: MobileAds Init finish;  startInit MediationTestSuite===========");
            }
        });
    }

    private static PoolRewardedAd poolRewardedAd;

    /**
     * Uses mainActivity, so Init must run first.
     */
    public static void CreateMyPoolRewardAd() {
        DebugLog("------advert: start Init poolRewardedAd ===========");
        poolRewardedAd = new PoolRewardedAd(mainActivity);
        DebugLog("------advert:  get poolRewardedAd sucess===========" );
    }
    //启动广告
    public static String refId = "";
    /**
     * Records the caller's reference id so that MyRewardedAd can attach it to the data submitted
     * on close.
     */
    public static void StartShowAdvert(String ref_id) {
        if (poolRewardedAd != null) {
            DebugLog("------advert:   StartShowAdvert sucess===========" );
            refId = ref_id;
            PoolRewardedAd.StartShowAdvert();
        }
    }
    /**
     * Reports false until the pool has been created.
     */
    public static boolean GetBHaveAdToShow() {
        if(poolRewardedAd != null) {
           return PoolRewardedAd.GetBHaveAdToShow();
        }
        return  false;
    }

    /**
     * Defaults to false, in which case DebugLog discards every message.
     */
    private static boolean bCanDebug;
    public static void DebugLog(String str) {
        if(bCanDebug) {
            GameLog.logInfo(str);
        }
    }
}
