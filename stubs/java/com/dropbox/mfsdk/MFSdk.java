// Stand-in for the publisher SDK's facade MFSdk (sign-in, pay, share and analytics services are not
// rebuilt). Plain local behaviour, answered on the main looper like the real SDK: a guest account
// kept in the stand-in's own preferences, pay answered unpaid, analytics logged with the tag MFSdk.
// Only a test's own call may fill the price catalogue or deliver a purchase.
package com.dropbox.mfsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MFSdk {
    private static final String TAG = "MFSdk";
    private static MFSdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> skuPriceCatalogue = new HashMap<String, String>();
    private IMFListener listener;
    private Context context;

    public static MFSdk getInstance() {
        if (instance == null) {
            instance = new MFSdk();
        }
        return instance;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static void log(String line) {
        Log.i(TAG, line);
    }

    public void MFInit(Activity activity, String appId, String appKey, final IMFListener listener) {
        this.listener = listener;
        this.context = activity.getApplicationContext();
        final boolean valid = appId != null && appId.length() > 0 && appKey != null && appKey.length() > 0;
        post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onSuccess(1, "init success");
                } else {
                    listener.onFailed(1, 1001, "MF_APPID or MF_APPKEY is empty");
                }
            }
        });
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("mfsdk_stand_in", Context.MODE_PRIVATE);
    }

    private void answerLogin(boolean newAccount) {
        String uuid = prefs().getString("guest_uuid", "");
        if (newAccount || uuid.length() == 0) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("guest_uuid", uuid).commit();
        }
        final JSONObject login = new JSONObject();
        try {
            login.put("uuid", uuid);
            login.put("token", UUID.randomUUID().toString());
            login.put("username", "guest_" + uuid.substring(0, 8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(2, login.toString());
            }
        });
    }

    public void Login(Activity activity) {
        log("Login");
        answerLogin(false);
    }

    public void Logout(Activity activity) {
        log("Logout");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(4, "");
            }
        });
    }

    /** The user centre switches to another guest account. */
    public void openUserCenter() {
        log("openUserCenter");
        answerLogin(true);
    }

    public void OpenPayCenter(Activity activity, String productId, String price, int roleLevel, String customData) {
        log("OpenPayCenter " + productId + " " + price + " " + roleLevel + " " + customData);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(3, 2001, "not paid");
            }
        });
    }

    /** A test's own call: a purchase as the store would deliver it. */
    public void deliverPurchase(Purchase purchase, int orderType) {
        listener.onPurchasesUpdate(purchase, orderType);
    }

    public void initiateExtInfo(Activity activity, Purchase purchase, String extInfo, int orderType) {
        log("initiateExtInfo " + purchase.getSku() + " " + extInfo + " " + orderType);
    }

    public void initiateExtInfo(Activity activity, Purchase purchase, int orderType) {
        log("initiateExtInfo " + purchase.getSku() + " " + orderType);
    }

    public void updateUserInfo(String serverId, String serverName, String roleName, boolean isCreate) {
        log("updateUserInfo " + serverId + " " + serverName + " " + roleName + " " + isCreate);
    }

    public void enterGame(Activity activity) {
        log("enterGame");
    }

    public void tutorialCompletionEvent(Activity activity) {
        log("tutorialCompletionEvent");
    }

    public void LogEvent(Activity activity, String eventName) {
        log("LogEvent " + eventName);
    }

    public void setEnv(MFHostType hostType) {
        log("setEnv " + hostType);
    }

    public void setIsNeedHideNav(boolean hide) {
    }

    public void setStatistics(boolean statistics) {
        log("setStatistics " + statistics);
    }

    public void AppInit(Context context, String currency) {
        this.context = context.getApplicationContext();
        log("AppInit " + currency);
    }

    public void setDebugLog(boolean debug) {
    }

    public void ActiveApp(Context context, String appId) {
        log("ActiveApp " + appId);
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    public void shareResults(int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /** A test's own call: the store's price for a SKU, as "US$0.99". */
    public void putSkuPrice(String sku, String price) {
        skuPriceCatalogue.put(sku, price);
    }

    public void getManageSkuPriceInfo(Activity activity, List<String> skuList, final MF.OnSkuPriceInfoCallback callback) {
        final Map<String, String> prices = new HashMap<String, String>();
        for (String sku : new ArrayList<String>(skuList)) {
            if (skuPriceCatalogue.containsKey(sku)) {
                prices.put(sku, skuPriceCatalogue.get(sku));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (prices.isEmpty()) {
                    callback.onField(new IllegalStateException("no prices for these SKUs"));
                } else {
                    callback.onSuccess(prices);
                }
            }
        });
    }

    public void getLocalCountry(final OnLocalCountryListener listener) {
        final String country = Locale.getDefault().getCountry();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new CountryInfo(country));
            }
        });
    }

    private void answerShare(final boolean hasImage, final ShareCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (hasImage) {
                    callback.onSuccess();
                } else {
                    callback.onFailure("no image");
                }
            }
        });
    }

    public void shareImageToFacebook(Activity activity, Bitmap image, ShareCallback callback) {
        answerShare(image != null, callback);
    }

    public void shareImageToLine(Activity activity, Uri image, ShareCallback callback) {
        answerShare(image != null, callback);
    }

    public void showEvaluationDialog(Activity activity, String packageName, String notice, String content, String buttonText,
                                     final OnEvaluationDialogClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(notice)
                .setMessage(content)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onEvaluat(5f);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public void showWebView(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openFeedback(Activity activity) {
        log("openFeedback");
    }

    /** No cheat tool is ever found here. */
    public void startCheckPackageName(Activity activity, OnCheckPackageListener listener) {
        log("startCheckPackageName");
    }
}
