/*
 * Connects the game's Unity side to a third-party account, payment, analytics and sharing SDK, and
 * every member is static, so all state sits in static fields shared by every caller. The activity
 * calls InitSDKEnv to pick the server line and the statistics switch. It then calls init, which
 * starts the SDK with a single listener; that listener routes init, login, logout, purchase and
 * failure results into private handlers here. Game requests arrive through login, pay,
 * submitRoleData, callSdkEvent and CommonGetValueFromPlatform. Results go back through the
 * callback interfaces given to init, login and setLogoutCallback, or as messages sent to Unity.
 * After login, product prices, the player's country and the current SDK user id are cached for
 * later reads by the game.
 */
package com.melnovo.morning.lib.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.facebook.CallbackManager;
import com.melnovo.morning.AndroidAppConst;
import com.melnovo.morning.MainGameActivity;
import com.melnovo.morning.lib.sdk.extend.AdvertHelper;
import com.melnovo.morning.lib.sdk.share.SharePlatformType;
import com.melnovo.morning.lib.utils.GameLog;
import com.melnovo.morning.lib.utils.GameUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {
    public static String TAG = "Morning";
  /**
   * Event names put under the eventName key of messages sent to Unity: GetAdState answers an
   * ad-readiness query and ShareSuccess reports a finished share.
   */
  private static String Enum_GetAdState = "GetAdState";
  private static String Enum_ShareSuccess = "ShareSuccess";
  /**
   * callType values the game passes to submitRoleData; only Type_CreateRole and Type_EnterGame get
   * their own branch there.
   */
  public static final String Type_CreateRole = "2";
  public static final String Type_EnterGame = "1";
  public static final String Type_ExitGame = "5";
  public static final String Type_FinishGuide = "4";
  public static final String Type_RoleUpgrade = "3";
  /**
   * Last role bundle accepted by submitRoleData; its serverID and roleID go into the extra info of
   * a pre-registration purchase.
   */
  private static Bundle _mUserData;
  /**
   * Price cache written by setProductInfo and read by the getProductInfo key; stays null until a
   * price query succeeds.
   */
  private static Map<String, String> _productMap;
  /**
   * Set only by InitSDKEnv and false until it runs; false also means the review line, and it gates
   * submitDataToMFSDK and the tutorial event.
   */
  private static boolean _sdkStatistics;
  /**
   * uuid of the current SDK login, null before the first login and after a logout; a different
   * uuid on a later login makes onSdkLoginCallBack report a logout first.
   */
  private static String _sdkUserId;
  /**
   * Set through setLogoutCallback; receives onLogoutSuccess on SDK logout and on a login that
   * switches to another uuid.
   */
  private static SDKAccountCallback sdkAccountCallback;
  private static SDKInitCallback sdkInitCallback;
  private static SDKLoginCallback sdkLoginCallback;
  /**
   * Set by init; the feedback, store, evaluation and hash key methods return early while it is
   * null.
   */
  private static Activity _mainActivity;
  public static String sdkUserType = "";
  private static CallbackManager callbackManager = CallbackManager.Factory.create();
  /**
   * Empty until queryLocalCountry gets an answer after login.
   */
  private static String _localCountry = "";
  /**
   * Sku that onPurchasesUpdate treats as a pre-registration purchase rather than a normal
   * recharge.
   */
  private static String PreProductId = "com.hermes.sn.pre.gp";
  /**
   * eventName that makes callSdkEvent start a rewarded ad for the bundle's refId.
   */
  public static String Enum_ShowAdVideo = "ShowAdVideo";
  private static String Enum_ShowChannelGameAd = "ShowChannelGameAd";
  public static String videoRefId = "refId";


  public static boolean hasCustomerService() {
    return false;
  }


  /**
   * init does not set host, statistics or currency; InitSDKEnv does that. Stores the activity and
   * callback in statics, reads the app id and key from manifest meta-data, and registers one
   * listener. The listener's type codes are 1 init, 2 login, 3 pay and 4 logout, plus 5 for a
   * permission failure.
   */
  public static void init(Activity mainActivity,  final SDKInitCallback sdkInitCallback) {
    _mainActivity = mainActivity;
    SDKHelper.sdkInitCallback = sdkInitCallback;
    final String mfAppId = GameUtil.getManifestMeta(mainActivity, "MF_APPID");
    final String mfAppKey = GameUtil.getManifestMeta(mainActivity, "MF_APPKEY");
    MFSdk.getInstance().MFInit(mainActivity, mfAppId, mfAppKey, new IMFListener() {
      @Override
      public void onSuccess(int type, String msg) {
        Log.i(TAG, "onSuccess = " + type + "  data = " + msg);
        // Only init, login and logout successes reach a handler; a pay success is just logged,
        // because the purchase itself arrives through onPurchasesUpdate.
        if (type == 1) {  //init sucess
          onSdkInitCallBack(msg);
        } else if (type == 2) { //login success
          onSdkLoginCallBack(msg);
        } else if (type == 3) { //pay success
          Log.i(TAG, "pay successful:" + msg);
        } else if (type == 4) { //logout success
          Log.i(TAG, "logout successful:" + msg);
          onSdkLogoutCallBack(msg);
        }
      }

      @Override
      public void onFailed(int type, int messageCode, String message) {
        // Only an init failure reaches the game; login, pay and logout failures are logged, so a
        // failed login never calls the login callback.
        if (type == 1) { //init faild
          Log.e(TAG, "init faild: messageCode = " + messageCode + " message = " + message);
          SDKHelper.sdkInitCallback.onInitFailed(message);
        } else if (type == 2) { //login faild
          Log.e(TAG, "login faild: messageCode = " + messageCode + " message = " + message);
        } else if (type == 3) { //pay faild
          Log.e(TAG, "pay faild: messageCode = " + messageCode + " message = " + message);
        } else if (type == 4) { //logout faild
          Log.e(TAG, "logout faild: messageCode = " + messageCode + " message = " + message);
        } else if (type == 5) { //permission faild
          Log.e(TAG, "permission faild: messageCode = " + messageCode + " message = " + message);
          // A failed permission request is shown to the player as a short toast.
          Toast.makeText(mainActivity, "權限請求失敗", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onPurchasesUpdate(Purchase purchase, int orderType) {
        Log.i(TAG, "onPurchasesUpdate purchase = " + purchase.toString());
        //判断是预注册用户还是正常充值回调
          if(purchase.getSku().equals(PreProductId)) {
            Log.i(TAG, "预注册用户");
            if (_sdkUserId != null && _mUserData != null) {
              // Example: user u1, serverID 7 and roleID 42 give subscribe_game,200,u1,7,42
              // followed by AndroidAppConst.ProductCode. Both role fields come from the bundle
              // last saved by submitRoleData.
              String extInfo = String.format("subscribe_game,%s,%s,%s,%s,%s", "200", _sdkUserId, _mUserData.getString("serverID"), _mUserData.getString("roleID"), AndroidAppConst.ProductCode);
              Log.i(TAG, extInfo);
              MFSdk.getInstance().initiateExtInfo(mainActivity, purchase, extInfo, orderType);
              // Tells Unity, through the common message channel, that a pre-registration reward
              // was passed on.
              onHandlerCommonPlatformMessage("PreRegisterUser");
            } else {
              // Without a logged-in user and saved role data the purchase is not handed to
              // initiateExtInfo at all; it is only logged.
              Log.e(TAG, "预注册用户消息下发时发生错误：_sdkUserId = " + _sdkUserId +" _mUserData = " + _mUserData);
            }
          } else {
            Log.i(TAG, "正常充值回调");
            // A normal recharge is passed on with its order type and no extra info string.
            MFSdk.getInstance().initiateExtInfo(mainActivity, purchase, orderType);
          }
      }

      @Override
      public void onQuit(int type, String s) {
        // Type 7 only shows a toast; nothing here logs the player out or closes the game.
        if (type == 7) {
          Toast.makeText(mainActivity, "該用戶已經被SDK封號", Toast.LENGTH_SHORT).show();
        }

      }
    });

    //SDK 初始化完畢後，預創建廣告
    AdvertHelper.CreateMyPoolRewardAd();
  }


  /**
   * Always reports no extra function, and callFunc ignores its arguments.
   */
  public static boolean hasFunction(String id) { return false; }

  public static void callFunc(final Activity activity, String funcId, String param) {}



  public static void exitGame() {}

  public static String getAppID() {
    return "";
  }

  public static boolean getBXingfei(Context context) {
    return false;
  }

  public static String getChannelDeviceId(Context context) {
    return "00000000000000000000000000000000";
  }

  public static String getChnuid() {
    return "";
  }

  public static String getSdkExtStr(Context context) {
    return "none,none,none,none,none,none,none";
  }

  public static boolean hasChannelCenter() {
    return false;
  }



  /**
   * Keeps the callback for onSdkLoginCallBack and ignores customParam. The result only arrives
   * through the listener registered in init, as type 2.
   */
  public static void login(final Activity activity, String customParam, final SDKLoginCallback callback) {
    Log.i(TAG, "login");
    sdkLoginCallback = callback;
    MFSdk.getInstance().Login(activity);
  }

  public static void openCustomerService(String param) {}


  /**
   * These lifecycle hooks do nothing. Only onCreate, onResume, onPause, onDestroy,
   * onActivityResult and onRequestPermissionsResult pass anything on.
   */
  public static void onConfigurationChanged(Activity activity, Configuration newConfig) {}

  public static void onNewIntent(Activity activity, Intent intent) {}

  public static void onRestart(Activity activity) {}

  public static void onRestoreInstanceState(Bundle savedInstanceState) {}

  public static void onSaveInstanceState(Bundle outState) {}

  public static void onStart(Activity activity) {}

  public static void onStop(Activity activity) {}

  public static void onWindowAttributesChanged(WindowManager.LayoutParams params) {}

  public static void onWindowFocusChanged(boolean hasFocus) {}


  /**
   * amount is a price in cents given as a decimal string. For example "499" becomes 4.99f and then
   * "4.99", and "5" becomes "0.05", because the pattern keeps two decimals and at least one
   * integer digit. A missing or non-numeric amount or roleLevel throws NumberFormatException
   * before the pay center opens. roleID and roleName are only logged.
   */
  public static void pay(final Activity activity, Bundle data) {
    String productId = data.getString("productID");
    int intPrice = Integer.parseInt(data.getString("amount"));
    float floatPrice = intPrice*0.01f;
    String stringPrice = new DecimalFormat("###0.00").format(floatPrice);
    String customData = data.getString("custom");
    int roleLevel = Integer.parseInt(data.getString("roleLevel"));
    MFSdk.getInstance().OpenPayCenter(activity, productId, stringPrice, roleLevel, customData);
    Log.i(TAG, "intPrice = " + intPrice + " floatPrice = " + floatPrice + " stringPrice = " + stringPrice);
    GameLog.logInfo("amount:" + data.getString("amount") + " roleId:"+ data.getString("roleID") + " roleName:"+ data.getString("roleName") + " productID:" + data.getString("productID") + " custom:"
            + data.getString("custom") +
            " stringPrice = " + stringPrice    );
  }



    /**
     * Bundles that carry event_type are ignored entirely. Every other bundle replaces _mUserData,
     * even when callType matches no branch.
     */
    public static void submitRoleData(final Activity activity, Bundle data){
    if(!data.containsKey("event_type")){
      _mUserData = data;
      String serverId = data.getString("serverID", "unknow");
      String serverName = data.getString("serverName", "unknow");
      String roleName = data.getString("roleName", "unknow");
      String callType = data.getString("callType");
      // Creating a role passes true to updateUserInfo; entering the game calls enterGame first and
      // then passes false.
      if(callType.equals(Type_CreateRole)){
        Log.i(TAG, "Type_CreateRole");
        MFSdk.getInstance().updateUserInfo(serverId, serverName, roleName, true);
      }
      else if(callType.equals(Type_EnterGame)){
        Log.i(TAG, "Type_EnterGame");
        MFSdk.getInstance().enterGame(activity);
        MFSdk.getInstance().updateUserInfo(serverId, serverName, roleName, false);
      }
      else if (callType.equals("tutorial")){ //新手引导完成
          if(_sdkStatistics ){//是否为审核线路，为false时说明为审核线路
              MFSdk.getInstance().tutorialCompletionEvent(activity);
          }

      }

      // Runs after the branches for every callType, so the same value is also looked up as an
      // analytics event name; "1", "2" and "tutorial" have no entry there.
      submitDataToMFSDK(activity, callType, data);
    }
  }

    /**
     * Logs nothing before InitSDKEnv or on the review line. The table maps game event names to SDK
     * event names, and several game names share one SDK name: onResourceUpdateStarted and
     * upgrade_start both log upgrade_start. Names missing from the table go on to the three
     * parameterised events below, and any other name is dropped.
     */
    public static void submitDataToMFSDK(Activity activity, String eventType, Bundle data) {
      if(!_sdkStatistics){
          return;
      }
        Map<String, String> eventsMap = new HashMap<String, String>();
        eventsMap.put("gamecheckversionbegin","gamecheckversionbegin");
        eventsMap.put("gamecheckversionbasesuccess","gamecheckversionbasesuccess");
        eventsMap.put("gamecheckversionbasefailure","gamecheckversionbasefailure");
        eventsMap.put("upgrade_start","upgrade_start");
        eventsMap.put("upgrade_end","upgrade_end");
        eventsMap.put("selectmainline_1","selectmainline_1");
        eventsMap.put("selectmainline_2","selectmainline_2");
        eventsMap.put("selectmainline_3","selectmainline_3");
        eventsMap.put("createrole","createrole");
        eventsMap.put("passFirstChapter","chapter_1");
        eventsMap.put("monthlycard","Monthlycard");
        eventsMap.put("growthFund","Growth Fund");
        eventsMap.put("attentionFund","Attention Fund");
        eventsMap.put("onAppVersionCheckRequested","gamecheckversionbegin");
        eventsMap.put("onResourceUpdateStarted","upgrade_start");
        eventsMap.put("onResourceUpdateFinished","upgrade_end");

        // The table is checked first, so a table name can never reach the parameterised branches.
        if(eventsMap.containsKey(eventType)){
            MFSdk.getInstance().LogEvent(activity, eventsMap.get(eventType));
        } else if(eventType.equals("roleLevelUp")){
          // Only milestone levels are logged: roleLevel "30" logs role_30, while "31" or a missing
          // value logs nothing.
          String keyLevel = data.getString("roleLevel", "unknow");
          String[] arrayLevel = {"15", "30", "50", "60", "80", "100"};
          if(Arrays.asList(arrayLevel).contains(keyLevel) ){
            String eventId = "role_" + keyLevel;
            MFSdk.getInstance().LogEvent(activity, eventId);
          }
        } else if(eventType.equals("mCardLevelUp")){
          // Same filtering on expandData: "6" logs M6, while "5" logs nothing.
          String value = data.getString("expandData", "unknow");
          String[] arrayValue = {"3", "6", "7", "9", "11", "13"};
          if(Arrays.asList(arrayValue).contains(value) ){
            String eventId = "M" + value;
            MFSdk.getInstance().LogEvent(activity, eventId);
          }
        } else if(eventType.equals("rechargeDiamonds")){
        // Not filtered: expandData "300" logs Diamonds_300, and a missing value logs the default
        // string with the same prefix.
        String value = data.getString("expandData", "unknow");
        String eventId = "Diamonds_" + value;
        MFSdk.getInstance().LogEvent(activity, eventId);
      }

    }

    /**
     * Unlike submitDataToMFSDK, this is not gated by _sdkStatistics. The key is eventType plus "_"
     * plus index. Index 0 maps to names starting with ab_ and index 1 to names starting with ad_:
     * ShowAdVideoEvent_03 with index 1 gives ShowAdVideoEvent_03_1 and logs ad_face. Any other
     * event or index logs nothing.
     */
    public static void submitADDataToMFSDK(Activity activity, String eventType, int index){
        Map<String, String> eventsMap = new HashMap<String, String>();
        eventsMap.put("ShowAdVideoEvent_01_0", "ab_free");
        eventsMap.put("ShowAdVideoEvent_01_1", "ad_free");
        eventsMap.put("ShowAdVideoEvent_02_0", "ab_trail");
        eventsMap.put("ShowAdVideoEvent_02_1", "ad_trail");
        eventsMap.put("ShowAdVideoEvent_03_0", "ab_face");
        eventsMap.put("ShowAdVideoEvent_03_1", "ad_face");
        eventsMap.put("ShowAdVideoEvent_04_0", "ab_life");
        eventsMap.put("ShowAdVideoEvent_04_1", "ad_life");
        eventsMap.put("ShowAdVideoEvent_05_0", "ab_holiday");
        eventsMap.put("ShowAdVideoEvent_05_1", "ad_holiday");
        eventsMap.put("ShowAdVideoEvent_06_0", "ab_store");
        eventsMap.put("ShowAdVideoEvent_06_1", "ad_store");
        String key = eventType + "_" + index;
        if(eventsMap.containsKey(key)){
          MFSdk.getInstance().LogEvent(activity, eventsMap.get(key));
        }
    }

    public static void openChannelCenter(Activity activity) {
        Log.i(TAG, "openChannelCenter");
    MFSdk.getInstance().openUserCenter();
  }

  public static void reportTrackEventPoint(Activity activity, String eventJson) {}

  /**
   * Wraps a bare event name under eventName, so Unity gets the same shape as from the Bundle
   * overload.
   */
  public static void onHandlerCommonPlatformMessage(String msg){
    Bundle bundle = new Bundle();
    bundle.putString("eventName", msg);
    GameUtil.sendMessageToUnity3D("HandlerCommonPlatformMessage", bundle);
  }

  /**
   * The caller's bundle must already hold eventName, because it is sent to Unity unchanged.
   */
  public static void onHandlerCommonPlatformMessage(Bundle bundle){
    GameUtil.sendMessageToUnity3D("HandlerCommonPlatformMessage", bundle);
  }

    public static void onShareSuccess(){
        onHandlerCommonPlatformMessage(Enum_ShareSuccess);
    }

    /**
     * Dispatches on the bundle's eventName; a null bundle returns early and an unknown name does
     * nothing. Each branch reads its own keys: refId for ads, notice, content and buttonText for
     * the evaluation dialog, url for the web view, and rechargeList for the price refresh.
     */
    public static void callSdkEvent(Activity activity, Bundle data){
    Log.i(TAG, "callSdkEvent");
    if(data == null)
      return;
    String eventName = data.getString("eventName");
    // Both logout and switchAccout only ask the SDK to log out. The game hears the result later
    // through listener type 4 and sdkAccountCallback.
    if(eventName.equals("logout")){
        logoutSdkAccount(activity);
    } else if(eventName.equals(Enum_ShowAdVideo)){
        AdvertHelper.DebugLog("------advert:  SDKHelper.Enum_ShowAdVideo start===========");
        String refId = data.getString("refId");
        AdvertHelper.StartShowAdvert(refId);
    } else if(eventName.equals("switchAccout")){
      switchSdkAccount(activity);
    } else if(eventName.equals("gotoGooglePlayStore")) {
      gotoGooglePlayStore();
    } else if(eventName.equals("openFeedback")) {
      openSdkFeedback();
    } else if(eventName.equals("openEvaluation")) {
      // The content key is read into title and passed on as showEvaluationDialog's content
      // argument.
      String notice = data.getString("notice");
      String title = data.getString("content");
      String button = data.getString("buttonText");
      showEvaluationDialog(notice, title, button);
    } else if(eventName.equals("antiCheating")) {
    startCheckPackage(activity);
    } else if(eventName.equals("openFunWebView"))  {
      String url = data.getString("url");
      Log.i(TAG, "openFunWebView url = " + url);
      MFSdk.getInstance().showWebView(activity, url);
    } else if(eventName.equals("UpdateRechargeIdList")) { //更新充值idlist
      final String rechargeList = data.getString("rechargeList");
      // Uses the activity saved by init, not the one passed in; prices arrive later through
      // setProductInfo.
      queryProductInfo(_mainActivity,rechargeList);
    }

  }

    public static void logoutSdkAccount(Activity activity) {
    Log.i(TAG, "logoutSdkAccount");
    MFSdk.getInstance().Logout(activity);
  }

    public static void switchSdkAccount(Activity activity){
    Log.i(TAG, "switchSdkAccount");
    MFSdk.getInstance().Logout(activity);
  }

  /**
   * Calls the given callback right after requesting logout, without waiting for the SDK result,
   * which also arrives through listener type 4.
   */
  public static void switchAccount(Activity activity, SDKAccountCallback callback){
      Log.i(TAG, "switchAccount");
    MFSdk.getInstance().Logout(activity);
    if(callback != null){
      callback.onLogoutSuccess();
    }
  }

  public static int getSwitchAccountType(){
    Log.i(TAG, "getSwitchAccountType");
    return 0;
  }

  /**
   * Only asks the game to show its own exit tips; callback must not be null.
   */
  public static void showExitDialog(Activity activity, SDKExitCallback callback){
    Log.i(TAG, "showExitDialog");
      callback.onShowGameExitTips();
  }

  /**
   * Throws ClassCastException unless activity is a MainGameActivity.
   */
  public static void exitApp(Activity activity){
    ((MainGameActivity)activity).exitApp();
  }

  public static void setLogoutCallback(SDKAccountCallback callback){
    sdkAccountCallback = callback;
  }


  public static void share(final Activity activity, int shareType, String title, String desc, String imagePath, final String url) {
    // Only Facebook and Line are handled; any other type does nothing.
    switch (shareType) {
        case SharePlatformType.PLATFORM_TYPE_FACEBOOK:
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            // A success is reported to Unity as ShareSuccess; a failure is only logged and a
            // cancel does nothing.
            MFSdk.getInstance().shareImageToFacebook(activity, bmp, new ShareCallback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "Facebook share sucessucss");
                    onShareSuccess();
                }

                @Override
                public void onFailure(String msg) {
                    Log.i(TAG, "Facebook share Failure:" + msg);
                }

                @Override
                public void onCancel() {

                }
            });
            break;

        case SharePlatformType.PLATFORM_TYPE_LINE:
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            // The bitmap is written into the device's MediaStore images to get a content URI for
            // sharing, so each share adds a new image there.
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, null, null);
            // An image that cannot be decoded gives no gallery entry (path null), so the SDK is
            // handed no image.
            Uri imageUri = path == null ? null : Uri.parse(path);


            Log.i(TAG, "imgPath = " + imagePath);
            Log.i(TAG, "imageUri3 = " + imageUri);
            MFSdk.getInstance().shareImageToLine(activity ,imageUri,new ShareCallback() {
                @Override
                public void onSuccess() {
                    Log.i(TAG, "Line share sucessucss");
                    onShareSuccess();
                }

                @Override
                public void onFailure(String msg) {
                    Log.i(TAG, "Line share failure:" + msg);
                }

                @Override
                public void onCancel() {

                }
            });
            break;
    }
  }

  /**
   * Sets up the advert helper here; init later fills its rewarded-ad pool.
   */
  public static void onCreate(final Activity activity, Bundle savedInstanceState){
    Log.i(TAG, " SDKHelper.onCreate");
      AdvertHelper.Init(activity);
  }

  /**
   * Configures the SDK before init. An MF_ENV of "4" selects the review host with statistics off;
   * any other value selects the production host with statistics on. Prices are requested in USD,
   * SDK logging is turned off, and the app is activated with MF_APPID.
   */
  public static void InitSDKEnv(Context context){
    MFSdk instance = MFSdk.getInstance();
      String env =  GameUtil.getManifestMeta(context, "MF_ENV");
      MFHostType sdkHost;
      if(env.equals("4")){
          _sdkStatistics = false;//审核线路
          sdkHost = MFHostType.verify_tw;
      } else {
          _sdkStatistics = true; //正式线路
          sdkHost = MFHostType.pro_hk;
      }
    instance.setEnv(sdkHost);
    instance.setIsNeedHideNav(true);
    // Mirrors _sdkStatistics into the SDK, so both sides agree on whether events are recorded.
    instance.setStatistics(_sdkStatistics);
    instance.AppInit(context, "USD");  //设置返回的货币
    instance.setDebugLog(false); // 关闭 logcat 信息
    final String mfAppId = GameUtil.getManifestMeta(context, "MF_APPID");
    Log.i(TAG, "MF_APPID = " + mfAppId + " Env = " + sdkHost);
    instance.ActiveApp(context, mfAppId);
  }

  public static void onDestroy(Activity activity){
    MFSdk.getInstance().onDestory(activity);
  }

  public static void onResume(Activity activity){
    MFSdk.getInstance().onResume(activity);
  }
  public static void onPause(Activity activity){
    MFSdk.getInstance().onPause(activity);
  }

  public static void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data){
    // Forwards every activity result to the SDK's share handler so share callbacks can fire.
    MFSdk.getInstance().shareResults(requestCode, resultCode, data);
  }

  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
    MFSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }

  /**
   * The package name serves as the channel id.
   */
  public static String getSJHChannelId(Activity activity){
    return GameUtil.getPackageName(activity);
  }

  /**
   * Answers synchronous value queries from the game with a string. getLocalCountry returns JSON
   * such as {"localCountry":"zh_TW"}. getProductInfo returns the price cache as JSON.
   * getBHaveAdToShow answers asynchronously. Any other key returns "".
   */
  public static String CommonGetValueFromPlatform(final Activity activity, final String key, final String jsonParams) {
      String ret = "";
      try {

          if (key.equals("getLocalCountry")) {
              JSONObject product = new JSONObject();
              product.put("localCountry", getLocalCountry());
              ret = product.toString();
          } else if (key.equals("getProductInfo")) {
              // Returns "" until a price query has succeeded at least once.
              if (_productMap == null || _productMap.size() == 0) {
                  return "";
              }
              ret = new JSONObject(_productMap).toString();
          } else if (key.equals("getBHaveAdToShow")) {
              // Returns "" at once; the readiness flag is checked on the UI thread and sent to
              // Unity as a GetAdState message with a boolean getBHaveAdToShow.
              activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      boolean isAdReady = AdvertHelper.GetBHaveAdToShow();
                      Bundle bundle = new Bundle();
                      bundle.putString("eventName", Enum_GetAdState);
                      bundle.putBoolean("getBHaveAdToShow", isAdReady);
                      onHandlerCommonPlatformMessage(bundle);
                  }
              });
          }
      } catch (Exception e) {
          // Any exception is logged and whatever ret holds, usually "", is returned.
          Log.e(TAG, e.toString());

      }
          return ret;
  }



  /**
   * Reports success, then starts the package check, whose disable callback exits the app.
   */
  private static void onSdkInitCallBack(String data) {
    Log.i(TAG, "init successful:" + data);
    sdkInitCallback.onInitSuccess(true);
    startCheckPackage(_mainActivity);

  }

  private static void onSdkLoginCallBack(String data) {
    Log.i(TAG, "login successful:" + data);
    JSONObject json;
    try {
      json = new JSONObject(data);
      // No logout is reported on the first login or on a repeat login with the same uuid.
      String openId = json.getString("uuid"); //openId
        if (sdkAccountCallback != null) { //游戏已登入过
            if(_sdkUserId != null && !_sdkUserId.equals(openId)){ //sdk记录的userId 与这次的userId不一致时，才做切换账号操作
                sdkAccountCallback.onLogoutSuccess();
            }
        }
        // The new uuid is stored before the bundle is built, so the next login compares against
        // this one.
        _sdkUserId = json.getString("uuid");
        Bundle bundle = new Bundle();
        // isPublicSDK and checkType are fixed to "0", timestamp is the client's current time in
        // milliseconds, and loginData carries the raw SDK JSON.
        bundle.putString("isPublicSDK", "0");
        bundle.putString("result", String.valueOf(true));
        bundle.putString("openId", _sdkUserId);
        bundle.putString("timestamp", "" + System.currentTimeMillis());
        bundle.putString("token", json.getString("token"));
        bundle.putString("checkType", "0");
        bundle.putString("loginData", data);
        if (sdkLoginCallback != null)
            sdkLoginCallback.onLoginResult(bundle);
        // The country is queried again after every successful login.
        queryLocalCountry();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Clearing the id makes the next login count as a first login, so no switch logout is reported
   * for it.
   */
  private static void onSdkLogoutCallBack(String data) {
        _sdkUserId = null;
        if (sdkAccountCallback !=null) {
            GameLog.logInfo("+++onLogout Success ");
            sdkAccountCallback.onLogoutSuccess();
        }else {
            GameLog.logError("未设置登出回调");
        }
  }



    /**
     * 检测外挂软件，检测到时提示并退出游戏
     */
    public static void startCheckPackage(final Activity mainActivity) {
        // The SDK calls onDisable when it decides the app must stop; the toast is followed by
        // exitApp, which needs a MainGameActivity.
        MFSdk.getInstance().startCheckPackageName(mainActivity, new OnCheckPackageListener() {
            @Override
            public void onDisable() {
                Toast.makeText(mainActivity, "检测到外挂软件", Toast.LENGTH_SHORT).show();
                exitApp(mainActivity);
            }
        });
    }


    /**
     * rechargeList is a JSON object whose keys are product ids; its values are ignored. For
     * example {"gem_1":..,"gem_2":..} queries gem_1 and gem_2. Malformed JSON, or an object with
     * no keys (names() gives null), ends the method before any query. On success the prices go to
     * setProductInfo; a failure is only logged and the old cache stays.
     */
    public static void queryProductInfo(final Activity activity, String rechargeList) {
        Log.i(TAG, "queryProductInfo");
        ArrayList<String> skuList = new ArrayList<>();
        try {
            JSONObject receiverObj = new JSONObject(rechargeList);
            JSONArray productIds = receiverObj.names();
            for (int i = 0; i < productIds.length(); i++) {
                skuList.add(productIds.getString(i));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return;
        }

        MFSdk.getInstance().getManageSkuPriceInfo(activity, skuList, new MF.OnSkuPriceInfoCallback() {
            @Override
            public void onSuccess(Map<String, String> map) {
                Log.i(TAG, "queryProductInfo sucess:" + map);
                setProductInfo(map);
            }

            @Override
            public void onField(Throwable throwable) {
                Log.i(TAG, "queryProductInfo onField: " + throwable.toString());
            }
        });

    }

  /**
   * Splits at the first digit: "US$0.99" finds a digit at index 3 and gives currenySmbol "US$" and
   * price "0.99". A price that starts with a digit gets an empty symbol and keeps any trailing
   * text in price. A string with no digit returns null.
   */
  public static Map<String,String> SplitPrice(String price){
      Map<String,String> map = new HashMap<String, String>();
      char[] priceArr = price.toCharArray();
      for(int i=0;i<priceArr.length;i++){
          if(priceArr[i] >= '0' &&  priceArr[i] <='9') {
              String currencySymbol = price.substring(0, i);
              String currPrice = price.substring(i, priceArr.length);
              map.put("currenySmbol", currencySymbol);
              map.put("price", currPrice);
              return map;
          }
      }
      return null;

  }

  /**
   * A null or empty result leaves the cache untouched. Example: {"gem_1":"US$0.99"} stores
   * currenySmbol "US$", productInfo {"gem_1":"0.99"} and orgproductInfo {"gem_1":"US$0.99"}.
   */
  private static void setProductInfo(Map<String, String> info) {
      if(info == null || info.size() == 0){
        return;
      }

      try {
          // The map is created once and then reused; each call overwrites the same three keys.
          if (_productMap == null) {
              _productMap = new HashMap<String, String>();
          }

          JSONObject productJson = new JSONObject();
          String currencySymbol = null;

          for (Map.Entry<String, String> entry : info.entrySet()) {
              String key = entry.getKey();
              Map<String,String> productSplit =  SplitPrice(entry.getValue());
              // Only the first entry iterated sets the currency symbol; the symbols of later
              // entries are dropped.
              if(currencySymbol == null){
                  currencySymbol = productSplit.get("currenySmbol");
                  _productMap.put("currenySmbol", currencySymbol);
              }
              productJson.put(key,  productSplit.get("price")); //每个产品的单价，不包含货币符号，如$
          }

          _productMap.put("productInfo", productJson.toString()); //商品单价列表

          JSONObject orgproductJson = new JSONObject(info);
          _productMap.put("orgproductInfo", orgproductJson.toString()); //包含货币符号，如US$0.99

      } catch (Exception e) {
          Log.e(TAG, e.toString());
      }
  }

    /**
     * The answer arrives asynchronously; on failure _localCountry keeps its previous value.
     */
    public static void queryLocalCountry(){
        try {
          Log.i(TAG, "queryLocalCountry");
            MFSdk.getInstance().getLocalCountry(new OnLocalCountryListener() {
                @Override
                public void onSuccess(CountryInfo info) {
                    Log.i(TAG, "Get CountryInfo Success");
                    Log.i(TAG, info.toString());
                    setLocalCountry(info.getCountryCode());
                }

                @Override
                public void onFailure(String msg) {
                    Log.i(TAG, "Get CountryInfo Failure:" + msg);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Get CountryInfo Exception:" + e.toString());

        }
    }

  /**
   * CN, TW, HK and US become locale tags such as zh_TW; any other code is stored as given, so "JP"
   * stays "JP".
   */
  public static void setLocalCountry(String country) {
      Log.i(TAG, "setLocalCountry country = " + country);
      Map<String, String> countryMap = new HashMap<String, String>();
      countryMap.put("CN","zh_CN");
      countryMap.put("TW","zh_TW");
      countryMap.put("HK","zh_HK");
      countryMap.put("US","en_US");
      if (countryMap.containsKey(country))
          _localCountry = countryMap.get(country);
      else
          _localCountry = country;
  }


  public static String getLocalCountry() {
      return _localCountry;
  }

    /**
     * Before init has set _mainActivity this does nothing.
     */
    public static void openSdkFeedback() {
      if(_mainActivity == null)
        return;
      MFSdk.openFeedback(_mainActivity);
    }

    public static void gotoGooglePlayStore() {
      if(_mainActivity == null)
        return;
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String pkgName = GameUtil.getPackageName(_mainActivity);
                MF.evaluateByStore(_mainActivity, pkgName);
            }
        });

    }

  /**
   * Returns without showing anything once bEvaluation is "true". That flag is set only when a
   * rating is given, so after a cancel the dialog can be shown again.
   */
  public static void showEvaluationDialog(final String notice, final String content, final String buttonText ) {
      if(_mainActivity == null)
        return;

      //是否已经评价过
      String bEvaluation = GameUtil.getStringValueFromSharedPrefs(_mainActivity, "bEvaluation");

      if(bEvaluation.equals("true")){
        Log.i(TAG, "已经评价过");
        return;
      }

        // The dialog is built on the UI thread, since callSdkEvent may run on another thread.
        _mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String pkgName = GameUtil.getPackageName(_mainActivity);
                MFSdk.getInstance().showEvaluationDialog(_mainActivity, pkgName, notice, content, buttonText, new OnEvaluationDialogClickListener() {
                    @Override
                    public void onUnopened() {
                        Toast.makeText(_mainActivity, "未开放", Toast.LENGTH_SHORT).show();
                    }

                    /**
                     * 评分完毕时调用
                     *
                     * @param value 用户输入值
                     */
                    @Override
                    public void onEvaluat(float value) {
                        GameUtil.setStringValueToSharedPrefs(_mainActivity, "bEvaluation", "true");
                    }

                    /**
                     * 用户取消评分
                     */
                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

    }



    /**
     * Logs, for each signing certificate of the app, the Base64 of its SHA-1 digest, which is the
     * key hash form Facebook login setup uses. Nothing is returned; a missing package or digest
     * algorithm is only logged. init must have set _mainActivity first.
     */
    public static void generateFBHashKey(){
        if(_mainActivity == null){
          Log.d(TAG, "GenerateFBHashKey初始化未结束");
          return;
        }
        String pkgName = GameUtil.getPackageName(_mainActivity);
        Log.i(TAG, "generateFBHashKey packageName = " + pkgName);
        try {
            PackageInfo info = _mainActivity.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(" generateFBHashKey KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(" generateFBHashKey NameNotFoundException:", e.toString());

        } catch (NoSuchAlgorithmException e) {
            Log.d(" generateFBHashKey NoSuchAlgorithmException:", e.toString());
        }
    }

}
