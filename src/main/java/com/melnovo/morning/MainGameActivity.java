/*
 * Hosts the Unity player and serves as the Java side of a bridge. Unity calls the public methods
 * here, and results go back asynchronously through GameUtil.sendMessageToUnity3D, which takes a
 * handler name and a Bundle. Lifecycle callbacks are forwarded to SDKHelper. SDK setup runs
 * startInitSDK, then initSDK, then login, and shares isSDKInitSuc, isCallLogin and
 * loginCustomParam so that a login requested before init finishes is replayed once init succeeds.
 * After a successful login, timers on lightHandler dim the screen after 60 seconds and ask Unity
 * for a game guide and a lower frame rate after 120 seconds; touches and resumes restart both
 * timers. The activity also shows a splash overlay with rotating tips until onHideSplash removes
 * it, and handles alarm wake-ups, audio level capture, location, storage checks and native
 * dialogs.
 */
package com.melnovo.morning;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.melnovo.morning.lib.alarmclock.alarm.AlarmMgr;
import com.melnovo.morning.lib.bigdata.DataRecordDrainModel;
import com.melnovo.morning.lib.dowload.DownLoadThread;
import com.melnovo.morning.lib.sdk.SDKAccountCallback;
import com.melnovo.morning.lib.sdk.SDKExitCallback;
import com.melnovo.morning.lib.sdk.SDKHelper;
import com.melnovo.morning.lib.sdk.SDKInitCallback;
import com.melnovo.morning.lib.sdk.SDKLoginCallback;
import com.melnovo.morning.lib.sdk.SensorManagerHelper;
import com.melnovo.morning.lib.utils.BatteryReceiver;
import com.melnovo.morning.lib.utils.CustomProgressDialog;
import com.melnovo.morning.lib.utils.DeviceUtil;
import com.melnovo.morning.lib.utils.FileUtils;
import com.melnovo.morning.lib.utils.GameLog;
import com.melnovo.morning.lib.utils.GameTips;
import com.melnovo.morning.lib.utils.GameUtil;
import com.melnovo.morning.lib.utils.Installation;
import com.melnovo.morning.lib.utils.LocationUtils;
import com.melnovo.morning.lib.utils.NotchScreenUtil;
import com.melnovo.morning.lib.utils.PermisstionUtil;
import com.melnovo.morning.lib.utils.WeatherUtils;
import com.melnovo.morning.lib.webview.WebViewPlugin;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainGameActivity extends com.unity3d.player.UnityPlayerActivity {
	
	/**
	 * Static handle to the running activity, assigned first thing in onCreate. Anonymous
	 * callbacks, helper calls and IsInitMainGame read it, and nothing in this class sets it back
	 * to null.
	 */
	public static MainGameActivity mainActivity;
	/**
	 * SDK init state: 0 before any result, 1 after onInitSuccess, -1 after onInitFailed. initSDK
	 * and login branch on these three values.
	 */
	private int isSDKInitSuc = 0;	
	/**
	 * Set by every login call, so that an init finishing later replays login with
	 * loginCustomParam.
	 */
	private boolean isCallLogin = false;	
	/**
	 * Set when the SDK reports result "true". Until then startSleepTask and regainGameDefaultFPS
	 * do nothing.
	 */
	private boolean isLoginSuc = false;
	/**
	 * Debounce for the SDK login view. It is set when a view is opened and cleared by
	 * allowCallLogin one second later, so any login that reaches the UI thread within that second
	 * is dropped.
	 */
	private boolean isShowSdkLoginView = false;
	/**
	 * Starts true, so startInitSDK normally goes straight to initSDK. The permission countdown is
	 * used only when the flag is false.
	 */
	private boolean isPermissions = true;
	private String loginCustomParam = "";
	private static Vibrator vb = null;							//震动类型
	private static String xingeToken;

	protected  ImageView bgView = null;			//背景页面
	protected  TextView bgTextView = null;		//背景提示文字
	/**
	 * Rotates the splash tips every 500 ms. bgnCount counts its ticks and is reset when the splash
	 * is hidden.
	 */
	protected  CountDownTimer bgCountDownTimer = null;
	private int bgnCount = 0;
	protected  CountDownTimer permissionsCountDownTimer = null;


	////////////////////////////////传感器/////////////////////////////////////////
	private SensorManagerHelper sensorHelper;
	
	/////////////////////////////电池电量传感器///////////////////////////////////
	private BatteryReceiver myBatteryReceiver = null;
	

	///////////////////////////唤醒时间参数设置/////////////////////////////////
	
	private int alarmRequestCode = -1;
	
	
	////////////////////////////省电模式/////////////////////////////////
	private long delayTime = 60000;         //黑屏时间
	/**
	 * Both delays are in milliseconds, counted from the last touch or resume: 60 s until the
	 * screen dims, 120 s until Unity is asked to show the game guide.
	 */
	private long gameGuidedelayTime = 120000;         //游戏引导时间
	/**
	 * Window brightness read once in onCreate, before anything changes it. startSleepTask restores
	 * from it.
	 */
	private float maxLight;//记住最大亮度
	/**
	 * Last level passed to SetLightness. 1 means sleepWindowTask has dimmed the screen, and
	 * dispatchTouchEvent tests for exactly that value.
	 */
	float currentLight;//记住当前亮度
	/**
	 * Bound to the main looper. It runs the dim, guide and login-debounce runnables, and
	 * stopSleepTask removes the first two from it.
	 */
	private Handler lightHandler;
	/**
	 * True between onResume and the next onPause or onStop. It is static, so IsForeground can be
	 * read without an instance.
	 */
	private static boolean isForeground = false;

	/**
	 * Created on the first setAlarm call and reused by later setAlarm and cancelAlarm calls.
	 */
	private AlarmMgr alarmMgr = null;

	////////////////////////////////内存守护,伪3G模式/////////////////////////////
	private boolean bOpenLowFPS = false;

	
	/**
	 * The session prefix is rebuilt in each onCreate. The static counter only grows within the
	 * process, and getSessionId appends it to the prefix.
	 */
	private static int sessionIdNum = 0;
	private static String appSessionPrefix = null;
	private static String appSessionId = null;

	/**
	 * Holds the last download thread started by updateApk on the non-store path.
	 */
	private static DownLoadThread downLoadThread;
	
	////////////////////////////////获取音频volume///////////////////////////////////////
	private MediaPlayer mMediaPlayer;
	/**
	 * The player and visualizer are created together in getCurrentAndriodVolume and released
	 * together by setVisualizerAble(false).
	 */
	private Visualizer visualizer;

	//当前音量
	private static int currentVolume;

	//当前频率
	private static int currentFrequency;

	//apk版本号
	private String gameVerCode = "";
	//apk版本号
	private String gameVerName = "";
	
	
	
    /**
     * mainActivity is assigned before super.onCreate so that LoadJsonData, the SDK hooks and any
     * callback fired during setup can already use it.
     */
    @Override protected void onCreate(Bundle savedInstanceState){
		mainActivity = this;
		super.onCreate(savedInstanceState);
		SDKHelper.onCreate(this, savedInstanceState);
		// Loads ProductCode from the bundled config before any analytics or SDK report is sent
		// from this method.
		LoadJsonData();

		//大数据系统初始化
		DataRecordDrainModel.init(this);
		// The splash adds its views to mUnityPlayer, so it has to come after super.onCreate, which
		// sets that field up.
		onShowSplash();

		//屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Read before any brightness change, so startSleepTask can later restore this value after
		// a dim.
		lightHandler = new Handler(Looper.getMainLooper());
		maxLight = GetLightness();
		// The prefix must exist before getSessionId builds the first id. It joins the device id
		// from DeviceUtil with the start time in milliseconds, and Locale.US keeps the digits
		// ASCII.
		appSessionPrefix = String.format(Locale.US, "%s_%d", getUUID2(), System.currentTimeMillis());
		// Builds a fresh session id for this launch. On the first launch in a process the suffix
		// is 0.
		getSessionId(true);


		//大数据系统启动app上报
		if (isNetworkConnected(true)) {
			//读取版本信息
			GameUtil.readGameVersionInfo(this);
			//启动app上传
			DataRecordDrainModel.reportOpenApp(this);
			//引擎初始化
			DataRecordDrainModel.reportEngineInit(this);
		}

		// On Android 9 and later, lets the window draw into the display cutout along the short
		// edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
    }

    
    /**
     * Reads config/Config.json from assets and copies ProductCode into AndroidAppConst only when
     * the key exists. Malformed JSON is printed and leaves the previous value in place.
     */
    private void LoadJsonData()
	{
		FileUtils fileUtils = new FileUtils();
		String content = fileUtils.getJsonFormAssets(mainActivity, "config/Config.json");
		if (content.length() >= 0)
		{
			try {
				JSONObject cfgObj = new JSONObject(content);
				if (cfgObj.has("ProductCode")) {
					AndroidAppConst.ProductCode = cfgObj.getString("ProductCode");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
    
    
	//震动
	public void Vibrate(Activity activity, long [] pattern,boolean isRepeat) {  
		// The repeat index 1 loops the pattern from its second entry, and -1 plays it once. The
		// first entry is a pause, so {800,1000} waits 800 ms and then vibrates for 1000 ms.
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);  
		vib.vibrate(pattern,isRepeat ? 1 : -1);  
	}
	
	
	//传感器开启监听事件
	public void sensorStartingLisener(){
		// initSensor builds the helper only once, so repeated calls reuse the same shake listener
		// and just start it again.
		initSensor();
		startSensor();
	}
	
	//传感器停止监听事件
	public void sensorStopLisener(){
		// Unity is told on GetSensorMessagerForJavac with isStopSensor true. The shake listener
		// uses the same handler with isStartSensor instead.
		stopSensor();
		//发送停止监听消息
		Bundle bundle = new Bundle();
		bundle.putBoolean("isStopSensor", true);
		GameUtil.sendMessageToUnity3D("GetSensorMessagerForJavac", bundle);
	}
	
	//录音开始录音回调 
	public void startRecording(){
		// The record service is bound before recording starts. finishRecording later stops it and
		// reports the result.
		GameUtil.BindRecordService(this);
		GameUtil.startRecord();
	}
	
	
	/**
	 * 结束录音并通知录音文件是否存在
	 */
	public void finishRecording(){
		GameUtil.stopRecord();
		//解析result结果，进行录音回调
		Bundle bundle = new Bundle();
		// existsFile is true only when the recorded file exists and holds at least one byte, so an
		// empty recording reports false.
		if (GameUtil.file.exists() && GameUtil.file.length() > 0 ) {
			bundle.putBoolean("existsFile", true);
		}else{
			bundle.putBoolean("existsFile", false);
		}
		GameUtil.sendMessageToUnity3D("GetValueForJavaFunc", bundle);
	}
	
	
	public void getMessageToUnity3D(String str){
		GameUtil.getMessageToUnity3D(str);
	}


	//开启传感器
	private void startSensor(){
		if(sensorHelper != null){
			sensorHelper.start();
		}		
	}
	
	//结束传感器
	private void stopSensor(){
		if(sensorHelper != null){
			sensorHelper.stop();
		}
	}
	
	//恢复游戏fps
	private void regainGameDefaultFPS(){
		// Undoes only the low frame rate set by showGameGuideTask, and only after login. The flag
		// is cleared first, so Unity gets one HandleRegainGameDefaultFPS per low-FPS period no
		// matter how many touches follow.
		if(isLoginSuc && bOpenLowFPS){
			bOpenLowFPS = false;
			GameUtil.sendMessageToUnity3D("HandleRegainGameDefaultFPS", null);
		}
	}
	
	
	//传感器初始化
	private void initSensor()
	{
        // 获得传感器服务
        if(sensorHelper == null)
        {
        	sensorHelper = new SensorManagerHelper(this);
        	sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {

    			@Override
    			public void onShake() {
    				GameLog.logInfo("开始摇晃手机了");
    				Bundle bundle = new Bundle();
    				bundle.putBoolean("isStartSensor", true);
    				//摇晃后 震动
    				Vibrate(mainActivity,new long[]{800,1000},false);  
    				//唤醒unity发送信息
    				GameUtil.sendMessageToUnity3D("GetSensorMessagerForJavac", bundle);
    			}
    		});
        }
	}

	public String getXingeToken(){
		// Joins the access id and the stored token with a double underscore; id A with token T
		// gives "A__T".
		return String.format("%s__%s", getXgAccessId(), xingeToken);
	}
	
	//获取按键事件
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is reported to Unity on key down only. The event still goes through the
		// default dispatch afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK 
        		&& event.getAction() == KeyEvent.ACTION_DOWN) {
			//通知unity3d返回键按下
        	GameUtil.sendMessageToUnity3D("dispatchKeyEvent", null);

        }
        return super.dispatchKeyEvent(event);
    }
	
	/**触摸窗口重置省电计时*/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Every touch restores the frame rate and restarts both idle timers before the touch is
		// handled.
		regainGameDefaultFPS();

		// When the screen has been dimmed to level 1, the touch only wakes it. Returning false
		// without dispatching keeps that tap from reaching the game.
		if( currentLight == 1)
		{
			startSleepTask();
			return false;
		}
		else
		{
			startSleepTask();
			return super.dispatchTouchEvent(ev); 
		}
	}
	
	/**解除注册减电量回调*/
	public void unregisterBatteryReceiver(){			
		// The field is nulled after unregistering, so any further call finds null and does
		// nothing.
		if (myBatteryReceiver != null){
			unregisterReceiver(myBatteryReceiver);
			myBatteryReceiver = null;
		}
	}
	
	
	/** 获取当前亮度 */
	private float GetLightness()
	{
		// Returns the window's brightness override, 0 to 1, or a negative value when the window
		// uses the system brightness.
		return getWindow().getAttributes().screenBrightness;
	}

	/**
	 * Takes a 0 to 255 level, stores it in currentLight and gives the window level / 255. Level 1
	 * gives about 0.0039, and level 255 gives 1.0.
	 */
	private void SetLightness(int lightness)
	{
		currentLight = lightness;
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		lpa.screenBrightness = lightness / 255.0f;
		getWindow().setAttributes(lpa);
	}

	private void startSleepTask()
	{
		// Does nothing before login. Brightness is restored and both pending tasks are removed
		// first, so timers never stack, and then dimming and the guide are scheduled again from
		// now.
		if(isLoginSuc){
			SetLightness((int) maxLight);
			stopSleepTask();
			lightHandler.postDelayed(sleepWindowTask, delayTime);
			lightHandler.postDelayed(showGameGuideTask, gameGuidedelayTime);
		}
	}
	
	/**
	 * Removes both idle tasks. It is called on pause and before each reschedule.
	 */
	private void stopSleepTask()
	{
		lightHandler.removeCallbacks(sleepWindowTask);
		lightHandler.removeCallbacks(showGameGuideTask);

	}

	Runnable sleepWindowTask = new Runnable()
	{
		@Override
		public void run()
		{
			// Dims to level 1, the value dispatchTouchEvent checks to swallow the touch that wakes
			// the screen.
			SetLightness(1);
		}
	};

	Runnable showGameGuideTask = new Runnable() {
		@Override
		public void run() {
			// Marks the low-FPS state, so the next touch or resume calls
			// HandleRegainGameDefaultFPS.
			bOpenLowFPS = true;
			GameUtil.sendMessageToUnity3D("HandleSendGameGuide", null);
		}
	};

	Runnable allowCallLogin = new Runnable() {
		@Override public void run() {
			// Posted one second after a login view opens. It re-enables login calls that the
			// debounce was dropping.
			isShowSdkLoginView = false;
		}
	};
	
	@Override
    public void onStart() {
		super.onStart();
		SDKHelper.onStart(this);
    }
    
    @Override  
    public void onStop() {  
    	super.onStop();
    	SDKHelper.onStop(this);
		// Cleared here as well as in onPause, so IsForeground reads false once the activity is no
		// longer visible.
		isForeground = false;
    }
    
    @Override  
    public void onDestroy()
	{
		super.onDestroy();
		
    	SDKHelper.onDestroy(this);

		// Flushes buffered analytics before teardown continues.
		DataRecordDrainModel.sendBigdataRequestBuff(this, null);

    	onHideSplash();

    	// Stops the permission wait, so it cannot call initSDK after the activity is destroyed.
    	if(permissionsCountDownTimer != null){
			permissionsCountDownTimer.cancel();
			permissionsCountDownTimer = null;
		}

    	unregisterBatteryReceiver();
		stopSensor();
		GameUtil.stopRecord();
    }  
      
    @Override  
    public void onResume() {  
        super.onResume();
        SDKHelper.onResume(this);
		// Resuming restarts the idle timers (only after login) and lifts a low frame rate left
		// from before the pause.
		startSleepTask();
		regainGameDefaultFPS();
		isForeground = true;
    }
    
    @Override  
    public void onPause() {  
        super.onPause();
        SDKHelper.onPause(this);
		// No dimming or guide prompt while paused. onResume schedules them again.
		stopSleepTask();
		isForeground = false;
    }
    
    @Override  
    public void onRestart() {  
        super.onRestart();  
        SDKHelper.onRestart(this);
    }

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKHelper.onNewIntent(this, intent);
		// An intent raised by an alarm yields a code of 0 or more. The code is kept for
		// getAlarmRequestCode, and the screen is woken.
		alarmRequestCode = AlarmMgr.getIdForIntent(intent);
		if (alarmRequestCode >= 0) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

			// A dim wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
			// keeps it on briefly after the immediate release. The window flags let the activity
			// show above the lock screen.
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");
			wl.acquire();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			wl.release();
		}
	}


    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		GameLog.logInfo("resultCode:" + resultCode + "requestCode___+" + requestCode);
		// Request 10001 with RESULT_OK starts installing the downloaded APK, before the result is
		// handed to the SDK.
		if( resultCode == RESULT_OK && requestCode == 10001){
			DownLoadThread.startInstallApk(this, AndroidAppConst.ApkName);
		}
		SDKHelper.onActivityResult(this, requestCode, resultCode, data);
	}   
      
    @Override  
    public void onConfigurationChanged(Configuration newConfig){  
        super.onConfigurationChanged(newConfig);  
        SDKHelper.onConfigurationChanged(this, newConfig);
	}  
      
    @Override  
    protected void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        SDKHelper.onSaveInstanceState(outState);
	}  
      
    @Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);  
        SDKHelper.onRestoreInstanceState(savedInstanceState);
	}  
      
    @Override  
    public void onWindowFocusChanged(boolean hasFocus) {  
        super.onWindowFocusChanged(hasFocus);
        SDKHelper.onWindowFocusChanged(hasFocus);
	}  
      
    @Override  
    public void onWindowAttributesChanged(android.view.WindowManager.LayoutParams params) {  
        super.onWindowAttributesChanged(params);  
        SDKHelper.onWindowAttributesChanged(params);
	}  
      

    // 将权限申请结果转交给SDK和PermisstionUtil
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);       
        // Results go to both SDKHelper and PermisstionUtil. The OnPermissionResult callbacks
        // passed to requestPermissionsWithDialog rely on the second call.
        SDKHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        PermisstionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	/************************SDK Callback                                 ****************************/
	/**
	 * (SDKCallback)unity调用SDK初始化
	 */
	public void startInitSDK(){
		GameLog.logInfo("StartInitSDK");
		// The alarm intent is read before SDK init. If permissions are not marked as granted, init
		// waits on the countdown timer instead of running now.
		runOnUiThread(new Runnable() {
			public void run() {	

				//闹钟 提前初始化唤醒
				initAlarmClock();
				if (isPermissions) {
					initSDK();
					SetLogoutCallback();
				} else {
					openPermissionsCountDownTimer();
				}
			}
		});
	}
	
	
	/**
	 * 初始化SDK
	 */
	public void initSDK() {
		GameLog.logInfo("myAndroid.initSDK 开始");
		// A call after success returns at once. After a failure (-1) init runs again, and login
		// relies on that for its retry.
		if(isSDKInitSuc == 1)
			return;

		//大数据sdk接入埋点
		DataRecordDrainModel.reportSdkInitStart(mainActivity);

		SDKHelper.init(this, new SDKInitCallback() {

			@Override
			public void onInitSuccess(boolean realSuccess) {
				GameLog.logInfo("myAndroid.initSDK onInitSuccess realSuccess=" + realSuccess);
				// Guards against the SDK reporting success more than once.
				if(isSDKInitSuc == 1)
					return;
				
			    Bundle bundle = new Bundle();	
			    String status = realSuccess ? "1" : "2";
				bundle.putString("status", status);//1:SDK初始化id成功，2已经初始化
				GameUtil.sendMessageToUnity3D("HandleSendRequestAfterSDKInit",bundle);	
				// Set only after Unity has been told. A login that Unity requested while init was
				// pending is then replayed with its saved parameter.
				isSDKInitSuc = 1;	
				if(isCallLogin)
					login(loginCustomParam);

				//大数据sdk接入埋点上报
				DataRecordDrainModel.reportSdkInitCompleted(mainActivity, 1);
			}

			@Override
			public void onInitFailed(String msg) {
				GameLog.logInfo("myAndroid.initSDK onInitFailed msg=" + msg);

				//大数据sdk接入埋点上报
				DataRecordDrainModel.reportSdkInitCompleted(mainActivity, 2);

				// -1 makes the next login call retry initSDK instead of opening the login view.
				isSDKInitSuc = -1;
				GameTips.show(msg);
			    Bundle bundle = new Bundle();			    
				bundle.putString("status", "0"); //失败
				GameUtil.sendMessageToUnity3D("HandleSendRequestAfterSDKInit",bundle);	
			}
		});
	}

	/**
	 * 登录SDK  (SDKCallback)
	 */
	public void login(String customParam) {
		// Saved before the state check, so a login made while init is pending (state 0) still has
		// its parameter when onInitSuccess replays the call.
		loginCustomParam = customParam;
		if(isSDKInitSuc == 1){


			//大数据sdk接入埋点 -- 开启sdk认证界面
			DataRecordDrainModel.reportOpenSdkStart(mainActivity);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// A second login reaching this point within the one-second window returns
					// without opening another view.
					if( isShowSdkLoginView )
					{
						return;
					}
					else
					{
						isShowSdkLoginView = true;
						lightHandler.postDelayed(allowCallLogin,1000);
					}

					SDKHelper.login(mainActivity,loginCustomParam, new SDKLoginCallback() {

						@Override
						public void onLoginResult(Bundle bundle) {
							// Any result other than "true" leaves isLoginSuc as it was. The bundle
							// is forwarded to Unity on HandleSdkLogin either way.
							String result = bundle.getString("result");
							if (result.equals("true")) {
								isLoginSuc = true;
							}
							GameUtil.sendMessageToUnity3D("HandleSdkLogin", bundle);
						}

						@Override
						public void onShowView(String viewStatus) {
							Bundle bundle = new Bundle();
							bundle.putString("viewName", viewStatus);
							String msg = bundle.getString("msg");
							if(msg != null && msg.length() > 0){
								GameTips.show(msg);
							}
							GameUtil.sendMessageToUnity3D("HandleSdkLogin", bundle);
						}
					});

				}
			});
		}else if(isSDKInitSuc == -1){
			initSDK();
		}
		// Set on every branch, including while init is still pending, which is what lets
		// onInitSuccess replay the call.
		isCallLogin = true;
	}

	/**
	 * 角色数据提交
	 * @param content --json string
	 */
	public void submitRoleData(final String content) {
		runOnUiThread(new Runnable() {
			public void run() {
				// JSON from Unity is turned into a Bundle on the UI thread before it goes to the
				// SDK; pay and callSdkEvent do the same.
				Bundle bundle = GameUtil.parseJsonString2Bundle(content);
				SDKHelper.submitRoleData(mainActivity, bundle);
			}
		});
	}

	/**
	 * 购买支付
	 * @param content --json string
	 */
	public void pay(final String content) {
		runOnUiThread(new Runnable() {
			public void run() {
				Bundle bundle = GameUtil.parseJsonString2Bundle(content);
				SDKHelper.pay(mainActivity, bundle);
			}
		});
	}


	/**
	 * 是否有权限申请
	 * return boolean true/false
	 */
	public boolean hasPermissions() {
    	return isPermissions;		
	}

	/**
	 * 是否有渠道中心
	 * return boolean true/false
	 */
	public boolean hasChannelCenter() {
    	return SDKHelper.hasChannelCenter();		
	}
	
	/**
	 * 渠道中心
	 */
	public void openChannelCenter() {
		runOnUiThread(new Runnable() {
			public void run() {
				SDKHelper.openChannelCenter(mainActivity);
			}
		});
	}

	/**
	 * SDK事件回调
	 * @param content --json string
	 */
	public void callSdkEvent(final String content) {
		runOnUiThread(new Runnable() {
			public void run() {
				Bundle bundle = GameUtil.parseJsonString2Bundle(content);
				SDKHelper.callSdkEvent(mainActivity, bundle);
			}
		});
	}
		
	
	/**
	 * 切换账号
	 */
	public void switchAccount() {
		runOnUiThread(new Runnable() {
			public void run() {
				// On logout, Unity receives the SDK's switch type under the key switchType.
				SDKHelper.switchAccount(mainActivity, new SDKAccountCallback() {
					
					@Override
					public void onLogoutSuccess() {
						Bundle bundle = new Bundle();
						bundle.putInt("switchType", SDKHelper.getSwitchAccountType());
						GameUtil.sendMessageToUnity3D("HandleSdkSwitchAccount",bundle);
					}
				});
			}
		});
	}
	
	/**
	 * 退出
	 */
	public void showExitDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The SDK either asks the game for its own exit prompt or exits directly. Both
				// paths send HandleExitApp to Unity, and the prompt sends it only after OK.
				SDKHelper.showExitDialog(mainActivity, new SDKExitCallback() {
					
					@Override
					public void onShowGameExitTips() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle(GameUtil.getText("ol_tishi"));
						builder.setMessage(GameUtil.getText("ol_exitgame"));
						builder.setPositiveButton(GameUtil.getText("ol_ok"), new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SDKHelper.exitGame();
								GameUtil.sendMessageToUnity3D("HandleExitApp", null);
							}
						});

						builder.setNegativeButton(GameUtil.getText("ol_cancel"), new DialogInterface.OnClickListener() {	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						builder.show();
					}
					
					@Override
					public void onExitApplication() {
						GameUtil.sendMessageToUnity3D("HandleExitApp", null);
					}
				});
			}
		});
	}

	
	
	/************************Other Function                                 ****************************/
	/**
	 * 获取Android SDK版本(资源版本号)
	 */
	public int getResVersionCode(){
		return DeviceUtil.getResVersionCode(this);
	}
	
	
	/**
	 * 是否第一次安装启动
	 */
	public boolean getIsFirstStartup() {
		return DeviceUtil.isFirstStart(this);
	}
	
	/**
	 * 获取Android SDK版本(资源版本名称)
	 */
	public String getResVersionName(){
		return DeviceUtil.getResVersionName(this);
	}

	
	/**
	 * 获取Android SDK版本(安装包版本号)
	 */
	public int getAppVersionCode(){
		return DeviceUtil.getAppVersionCode(this);
	}
	
	/**
	 * 获取Android SDK版本(安装包版本名称)
	 */
	public String getAppVersionName(){
		return DeviceUtil.getAppVersionName(this);
	}
	
	
	/**
	 * 从SharedPreferences获取值
	 * @param key --键
	 * @return 值
	 */
	public String getStringValueFromSharedPrefs(String key) {
		return GameUtil.getStringValueFromSharedPrefs(this, key);
	}
	
	
	/**
	 * 数据存储到SharedPreferences
	 * @param key --键
	 * @param value --值
	 */
	public void setStringValueToSharedPrefs(String key, String value) {
		GameUtil.setStringValueToSharedPrefs(this, key, value);
	}
	
	
	/**
	 * 获取本机局域网ip
	 */
	public String getLocalIpAddress(){
		return DeviceUtil.getLocalIpAddress();
	}
	
	
	/**
	 * 获取mac信息
	 */
	public String getDeviceMacAddress(){
		return DeviceUtil.getDeviceMacAddress(this);
	}
	
	
	/**
	 * 获取网络连接类型
	 */
	public String getDeviceNetworkType() {
		return DeviceUtil.getDeviceNetworkType(this);
	}
	
	
	/**
	 * 获取设备的制造商
	 */
	public String getDeviceManufacturer() {
		return DeviceUtil.getDeviceManufacturer();
	}
	
	
	/**
	 * 获取设备型号
	 */
	public String getDeviceModel() {
		return DeviceUtil.getDeviceModel();
	}

	/**
	 * 获取sessionId;
	 */
	public String getSessionId(boolean isNewId){
		// With isNewId the static counter is used and then incremented, so prefix P yields P_0,
		// then P_1. Without isNewId the last id is returned unchanged.
		if(isNewId){
			appSessionId = String.format(Locale.US, "%s_%d", appSessionPrefix, sessionIdNum++);
			GameLog.logInfo("生成新的sessionId = " + appSessionId);
		}
		return appSessionId;
	}
	
	/**
	 * 获取SIM卡运营商
	 */
	public String getProvidersName() {
		return DeviceUtil.getProvidersName(this);
	}
	
	
	/**
	 * 获取IMEI（国际移动设备身份码）
	 */
	public String getIMEI() {
		return DeviceUtil.getIMEI(this);
	}
	
	
	/**
	 * 获取SIM卡的序列号
	 */
	public String getSimSerialNumber() {
		return DeviceUtil.getSimSerialNumber(this);
	}
	
	
	/**
	 * 获取ANDROID ID
	 */
	public String getAndroidID() {
		return DeviceUtil.getAndroidID(this);
	}
	
	
	/**
	 * 获取设备分辨率大小
	 */
	public String getScreenSize(){
		return DeviceUtil.getScreenSize(this);
	}
	
	
	/**
	 * 获取设备系统版本
	 */
	public String getDeviceSystemVersion() {
		return DeviceUtil.getDeviceSystemVersion();
	}
	
	
	/**
	 * 获取手机的内存总大小(RAM)
	 */
	public int getDeviceTotalMemorySize(){
		return DeviceUtil.getTotalMemorySize(this);
	}
	
	
	/**
	 * 获取手机的内存可用大小(RAM)
	 */
	public int getDeviceAvailableMemorySize(){		
		return DeviceUtil.getAvailableMemory(this);
	}
	
	
	/**
	 * 获取UUID
	 */
	public String getUUID(){
		return Installation.reportDeviceId(this);
	}
	private String getUUID2(){
		return DeviceUtil.getUUID(this);
	}
	
	/**
	 * 获取手机内部空间大小
	 */
	public int getTotalInternalBlockSize(){
		return DeviceUtil.toFileSize(DeviceUtil.getTotalInternalBlockSize());
	}
	
	/**
	 * 获取手机内部可用空间大小
	 */
	public int getAvailableInternalBlockSize(){		
		return DeviceUtil.toFileSize(DeviceUtil.getAvailableInternalBlockSize());
	}
	
	
	/**
	 * 判断sdcard是否存在
	 */
	public int isExistSDCard(){
		return DeviceUtil.isSdcardExist()?1:0;
	}
	
	
	/**
	 * 获取SDCARD空间大小(单位:M)
	 */
	public int getTotalSDCardBlockSize(){
		return DeviceUtil.toFileSize(DeviceUtil.sdCardTotal());
	}
	
	
	/**
	 * 获取SDCARD可用空间大小(单位:M)
	 */
	public int getAvailableSDCardBlockSize(){
		return DeviceUtil.toFileSize(DeviceUtil.sdCardFree());
	}
	
	
	/**
	 * 获取渠道
	 */
	public String getChannelId() {
		return SDKHelper.getSJHChannelId(this);
	}
	
	/**
	 * 获取渠道设备Id
	 */
	public String getChannelDeviceId() {
		return SDKHelper.getChannelDeviceId(this);
	}
	
	
	/**
	 * 获取信鸽应用id
	 */
	public String getXgAccessId() {
		// Reads the XG_V2_ACCESS_ID manifest meta-data. A missing entry yields "errorXgAccessId"
		// rather than null.
		String xgAccessId = GameUtil.getManifestMeta(this, "XG_V2_ACCESS_ID");
		if (xgAccessId == null) {
			xgAccessId = "errorXgAccessId";
		}
		return xgAccessId;
	}
	
	
	/**
	 * 解压指定资源文件
	 * @param zipFile--压缩文件路径
	 * @param location--解压目标路径
	 */
	public void extractFile(final String zipFile, final String location) {
		// Requires 100 * 1024 * 1000 = 102,400,000 bytes. Free space from 0 up to that amount
		// shows the low-space dialog, which ends the app; -1 (size unknown) and any larger value
		// go ahead and unzip.
		long freeSpace = getCardFree();
		int minFreeSpace =  100 * 1024 * 1000;
		if(minFreeSpace >= freeSpace && freeSpace >= 0 )
		{
			System.out.println("===== 剩余空间大小不足");
			showAndroidSpaceTips("sd_notEnoughSpace", "");
		}
		else
		{
			// Unzipping runs on a worker thread. Unity gets HandleUnzipResult with "0" on success
			// or the exception text on an IOException.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DeviceUtil.unzip(zipFile, location);
						Bundle bundle = new Bundle();
						bundle.putString("result", "0");
						GameUtil.sendMessageToUnity3D("HandleUnzipResult",
								bundle);
					} catch (IOException e) {
						e.printStackTrace();
						Bundle bundle = new Bundle();
						bundle.putString("result", e.toString());
						GameUtil.sendMessageToUnity3D("HandleUnzipResult",
								bundle);
					}
				}
			}).start();
		}
	}
	
	
	/**
	 * Returns the SD card's free bytes. When the card reports a negative value, it returns the
	 * free bytes of the internal files directory, or -1 if that cannot be read either.
	 */
	private long getCardFree(){
		long free = DeviceUtil.sdCardFree();
		if( free < 0)
		{
			// 无SD卡时改用应用内部存储的可用空间
			free = -1;
			try 
			{
				File path = mainActivity.getFilesDir();
				StatFs stat = new StatFs(path.getPath());
				// From API 19 the long getters are used. The older int getters are stored in
				// longs, so the product is computed in long arithmetic.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
				}
				long blockSize = stat.getBlockSize();  
			    long availableBlocks = stat.getAvailableBlocks();  
			    return availableBlocks * blockSize;
				
			} catch (Exception e) {
				return free;
			}
		}
		else
	    {  
	        return free;
	    } 
	}
	
	
	/**
	 * 判断网络是否连接
	 * @param bShowDialog 是否弹出对话框
	 * @return 已连接
	 */
	public boolean isNetworkConnected(boolean bShowDialog){	
		// Returns the status at once; the dialog appears later on the UI thread. Both of its
		// buttons finish the activity and end the process, and the positive one opens network
		// settings first.
		boolean ret = DeviceUtil.isNetworkConnected(this);
		if(!ret &&  bShowDialog){
			runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(GameUtil.getText("ol_tishi"));
					builder.setMessage(GameUtil.getText("sb_nonetwork"));
					
					builder.setPositiveButton(GameUtil.getText("sb_gotosettings"), new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which){
							DeviceUtil.gotoDeviceNetworkSetting(mainActivity);
							finish();
							System.exit(0);
						}
					});
					
					builder.setNegativeButton(GameUtil.getText("ol_cancel"), new DialogInterface.OnClickListener() {	
						@Override
						public void onClick(DialogInterface dialog, int which) {	
							finish();
							System.exit(0);
						}
					});
					
					builder.setCancelable(false);
					builder.show();
				}
			});
		}
		return ret;
	}

		
	/**
	 * 显示网页
	 */
	public void openWebView(final String url, final int left, final int top, final int width, final int height){
		WebViewPlugin.openWebView(url, left, top, width, height);		
	}
	
	
	/**
	 * 关闭网页
	 */
	public void closeWebView(){
		WebViewPlugin.closeWebView();
	}
	
	
	
	/**
	 * 下载apk包（google渠道跳转google市场，其他渠道直接下载）
	 * @param apkUrl --下载路径
	 * @param isGooglePlay --是否通过google市场下载
	 */
	public void updateApk(final String apkUrl, final boolean isGooglePlay, final String serverJson,final String jsonString) {
		GameLog.logInfo("Step.3 整包更新 -- 安卓开始下载 apkUrl="+apkUrl);
		GameLog.logInfo("Step.3 整包更新 -- 安卓开始下载 isGooglePlay="+isGooglePlay);
		runOnUiThread(new Runnable() {
			public void run() {
				if(isGooglePlay){
					final String appPackageName = getPackageName();
					try {
						
				        // Opens the market: URI for this package first. If no app handles it, the
				        // store's web page for the same package is opened.
				        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

			        } catch (ActivityNotFoundException anfe) {
			        	mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			        }

				}else{
					// Non-store updates download the APK on DownLoadThread, and the thread is kept
					// in the static field.
					downLoadThread = new DownLoadThread(mainActivity, apkUrl, AndroidAppConst.ApkName, serverJson,jsonString);
					downLoadThread.start();
				}
			}
		});
	}

	
	
	/**
	 * 提示消息带标题和按钮响应回调
	 * @param caption --标题栏
	 * @param msg --显示
	 * @param leftBtnName --左按钮名称 
	 * @param rightBtnName --右按钮名称 
	 */
	public void showAndroidTips(final String caption, final String msg, final String leftBtnName, final String rightBtnName){
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				// Empty caption or button names fall back to localized defaults. Unity gets result
				// "1" for the left (positive) button and "0" for the right one, and the dialog
				// cannot be cancelled, so one of the two is always sent.
				builder.setTitle(caption.length()>0 ? caption : GameUtil.getText("ol_tishi"));
				builder.setMessage(msg);	
				String left = leftBtnName.length()>0 ? leftBtnName : GameUtil.getText("ol_ok");
				builder.setPositiveButton(left, new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
						Bundle bundle = new Bundle();
						bundle.putString("result", "1");
						GameUtil.sendMessageToUnity3D("HandleClickDeviceTips",bundle);
					}
				});
				
				String right = rightBtnName.length()>0 ? rightBtnName : GameUtil.getText("ol_cancel");
				builder.setNegativeButton(right, new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						dialog.dismiss();
						Bundle bundle = new Bundle();
						bundle.putString("result", "0");
						GameUtil.sendMessageToUnity3D("HandleClickDeviceTips",bundle);
					}
				});
				
				builder.setCancelable(false);
				builder.show();
			}
		});
	}
	
	public void showAndroidSpaceTips(final String stringkey, final String args){
		runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(GameUtil.getText("ol_tishi"));
					
				// The localized text for stringkey is used as a format string with args as its
				// single argument. OK finishes the activity and ends the process.
				builder.setMessage(String.format(GameUtil.getText(stringkey), args));
				builder.setPositiveButton(GameUtil.getText("ol_ok"), new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which){
						finish();
						System.exit(0);
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});
	}
	
	
	// 获取设备本地文件信息
	public String getLocalFileInfo(){
		return DeviceUtil.getLocalFileInfo(this);
	}
	
	
	// 设置设备本地文件信息
	public void setLocalFileInfo(String key, String strValue) {
		DeviceUtil.setLocalFileInfo(this, key, strValue);
	}


	
	
	/**
	 * 注册电池广播回调
	 */
	public void registerBatteryReceiver(){		
		// Unregisters first, so at most one battery receiver is registered at a time.
		unregisterBatteryReceiver();		
		myBatteryReceiver = new BatteryReceiver();				
		this.registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	public static Dialog mAutoLoginWaitingDlg;
	/**
	 * 开始loading等待界面
	 */
	public void startWaiting() {	
		runOnUiThread(new Runnable() {
			public void run() {
					// Dismisses any previous dialog first. runOnUiThread runs this at once because
					// the code is already on the UI thread, so the old dialog is gone before the
					// static field is replaced.
					stopWaiting();
					mAutoLoginWaitingDlg = CustomProgressDialog.createLoadingDialog(mainActivity,"使劲加载中...");
					mAutoLoginWaitingDlg.show();
			}
		});
	}
	
	
	/**
	 * 关闭loading等待界面
	 */
	public void stopWaiting() {	
		runOnUiThread(new Runnable() {
			public void run() {
				if(mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()){
					mAutoLoginWaitingDlg.dismiss();
				}
			}
		});
	}
	//退出应用
	public  void exitApp() {
			finish();
			System.exit(0);
	}
		
	/**
	 * 开启音频采集，计算音量和频率
	 */
	public void getCurrentAndriodVolume(){
		// Releases any earlier player and visualizer before creating new ones, so repeated calls
		// do not stack captures.
		setVisualizerAble(false);
		mMediaPlayer = new MediaPlayer();
		visualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
		// Uses the largest capture size the device supports.
		visualizer.setCaptureSize (Visualizer.getCaptureSizeRange()[1]);
		// Captures at half the maximum rate, with both the waveform and FFT callbacks enabled.
		visualizer.setDataCaptureListener( new Visualizer .OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
				Log.i("WaveformLog", "waveform"+waveform.length);
				// Volume is 10 * log10 of the mean squared sample; samples all equal to 10 give a
				// mean of 100 and a volume of 20. An all-zero buffer gives log10(0), negative
				// infinity, which the int cast turns into Integer.MIN_VALUE.
				long sum = 0;
				for (int i = 0; i < waveform.length; i++) {
					sum += Math.pow(waveform[i], 2);
				}
				double amplitude = (double) sum / waveform.length ;
				currentVolume = (int)(10 * Math.log10(amplitude));
			}
			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
				if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
					int maxBandIdx = 0;
					// FFT bytes arrive as real and imaginary pairs. Each pair's magnitude comes
					// from hypot, and the index of the largest magnitude is kept.
					int length = fft.length / 2;
					float[] amplitudes = new float[length];
					for (int i = 0; i < length; i++)
					{
						int rfk = 2 * i;
						int ifk = 2 * i + 1;
						amplitudes[i] = (float) Math.hypot(fft[rfk], fft[ifk]);
						if (amplitudes[maxBandIdx] < amplitudes[i])
							maxBandIdx = i;
					}
					// The strongest bin's index is scaled by rate over FFT length, in long
					// arithmetic; the rate comes in millihertz. Bin 10, rate 44100000 and length
					// 1024 give 430.
					currentFrequency = (int) ((long) maxBandIdx * samplingRate / 1000 / fft.length);
					Log.i("FrequencyLog", "currentFrequency=" + currentFrequency);

				}
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, true );
		// Capture is enabled only after the listener is attached.
		setVisualizerAble(true);
	}

	/**
	 * 当前音量
	 */
	public int getcurrentVolume()
	{
		// Returns the last value computed by the waveform callback. It is static, so it survives
		// across capture sessions.
		GameLog.logInfo("currentVolume"+currentVolume );
		return  currentVolume;
	}
	/**
	 * current Frequency
	 */
	public int currentFrequency()
	{

		GameLog.logInfo("currentFrequency"+currentFrequency );
		return currentFrequency;
	}
	/**
	 * 设置 visualizer can be use
	 */
	public void setVisualizerAble(boolean able) {
		// Disabling also releases the player and the visualizer, so capture needs
		// getCurrentAndriodVolume again afterwards. Before the first capture is set up, and after
		// a disable, this does nothing.
		if(visualizer!=null){
			visualizer.setEnabled(able);
			if (!able) {
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				if (visualizer != null) {
					visualizer.release();
					visualizer = null;
				}
			}
		}
	}

	/**
	 * initShaking
	 */
	public void InitShaking()
	{
		// Caches the vibrator service in a static field for startShaking.
		vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * 设备震动
	 */
	public void startShaking(long milliseconds)
	{

		// Looks up the vibrator on first use if InitShaking was never called.
		if (vb == null)
			InitShaking();
		vb.vibrate(milliseconds);
	}

	//封装定位工具类
	private void registerLocalPostion(){
		// The first location update unregisters the listener, so one request gives one report:
		// city info from LocationUtils plus permission "1" and both coordinates as strings.
		LocationUtils.register(this, 0, 0, new LocationUtils.OnLocationChangeListener() {
			@Override
			public void getLastKnownLocation(Location location) {
				GameLog.logInfo("onLocationChanged: " + location.getLatitude());
			}

			@Override
			public void onLocationChanged(Location location) {
				LocationUtils.unregister();
				Bundle bundle = LocationUtils.getCityInfo(MainGameActivity.this,location.getLatitude(),location.getLongitude());
				bundle.putString("permission","1");
				bundle.putString("latitude",String.valueOf(location.getLatitude()));
				bundle.putString("longitude",String.valueOf(location.getLongitude()));
				GameUtil.sendMessageToUnity3D("HandleLocalPostion",bundle);

			}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				GameLog.logInfo("onStatusChanged: ===========");
			}

		});
	}

	//获取定位权限
	public void getLocalPostion(){
		// With permission already granted, registration happens directly. Otherwise the user is
		// asked with request code 100, and a denial reports permission "0" on the same handler.
		if (PermisstionUtil.checkSelfPermission(mainActivity, PermisstionUtil.LOCATION)){
			registerLocalPostion();
		}else{
			PermisstionUtil.requestPermissionsWithDialog(mainActivity, PermisstionUtil.LOCATION, 100,
					GameUtil.getText("sb_permisstion_location"), new PermisstionUtil.OnPermissionResult(){
						@Override
						public void granted(int requestCode){
							registerLocalPostion();
						}

						@Override
						public void denied(int requestCode) {
							GameLog.logInfo("requestPermissions  denied: ");
							Bundle bundle = new Bundle();
							bundle.putString("permission","0");
							GameUtil.sendMessageToUnity3D("HandleLocalPostion",bundle);
						}
					});
		}
	}

	//请求天气
	public void getWeather(String cityName){
		// On success, result "1" is added to the bundle from WeatherUtils. On failure, a new
		// bundle with "0" is sent.
		WeatherUtils.reportWeather(this, cityName, new WeatherUtils.OnWeatherResult() {
			@Override
			public void success(Bundle bundle) {
				bundle.putString("result","1");
				GameUtil.sendMessageToUnity3D("HandleWeather",bundle);
			}

			@Override
			public void fail() {
				Bundle bundle = new Bundle();
				bundle.putString("result","0");
				GameUtil.sendMessageToUnity3D("HandleWeather",bundle);
			}
		});
	}

	public static boolean IsForeground () {
		return isForeground;
	}

	public static boolean IsInitMainGame () {
		return mainActivity != null;
	}

	
	//////////////////////////android 6.0 权限申请机制	
	
	/**
	 * android 6.0 判断是否需要动态
	 * @return true ：需要， false：不需要
	 */
	private static boolean checkSDK(){
		// Runtime permissions apply only on Android 6.0 and later, and only when targetSdkVersion
		// is above 22; for older targets this returns false.
		boolean suc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
		if (suc) {
			Context mainContext = mainActivity.getApplicationContext();
			int targetSdkVersion = mainContext.getApplicationInfo().targetSdkVersion;
			if (targetSdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
				suc = false;
			}
		}
		return suc;
	}
	
	//请求权限
	private void initRequestPermissions(){
		if(!checkSDK()){
			return;
		}
		
		String [] permissions = PermisstionUtil.STORAGE;
		if(PermisstionUtil.checkSelfPermission(mainActivity, permissions)){
			isPermissions = true;		
		}else{
			PermisstionUtil.requestPermissionsWithDialog(mainActivity,permissions,101,
	        		GameUtil.getText("sb_permisstion_storage"), new PermisstionUtil.OnPermissionResult(){
	                    @Override
	                    public void granted(int requestCode){ 
	                    	isPermissions = true;
	                    }

	                    @Override
	                    public void denied(int requestCode){
	                    	GameTips.show("权限申请未通过");
	                    }
	        		});
		}
	}
	
	//登出SDK
	private void SetLogoutCallback() {
		// Registers Unity's HandleSdkLogout notification with the SDK. Both init paths call it
		// right after initSDK.
		SDKHelper.setLogoutCallback(new SDKAccountCallback() {
			
			@Override
			public void onLogoutSuccess() {
				GameUtil.sendMessageToUnity3D("HandleSdkLogout", null);
				GameLog.logInfo("myAndroid.SDKHelper.setLogoutCallback 登出SDK");
			}
		});
	}
	
	
	//等待权限授予后初始化SDK
	private void openPermissionsCountDownTimer()
	{
		if (permissionsCountDownTimer == null) {
			// Ticks every 500 ms for at most an hour while waiting for the permission flag.
			permissionsCountDownTimer = new CountDownTimer(60*60*1000, 500) {
				@Override
				public void onTick(long millisUntilFinished) {
					getHasPermissions();
					if(hasPermissions()){
						// The timer cancels and clears itself before initSDK, so the SDK is
						// started from here only once.
						permissionsCountDownTimer.cancel();
						permissionsCountDownTimer = null;
						initSDK();
						SetLogoutCallback();
					}
				}
				@Override
				public void onFinish() {}
			}.start();
		}	
	}

	/**
	 * 标记权限已授予
	 */
	private void getHasPermissions() {
    	isPermissions = true;		
	}
	

	/**********************闹钟启动相关*********************************/	
	public void clearAlarmFlags(){
		// Posts the runnable built in initAlarmClock, which clears the lock-screen and turn-on
		// flags. Before startInitSDK has run, the runnable is null and this does nothing.
		if (alarmRunnableTask != null){
			handler.post(alarmRunnableTask);
		}
	}

	public int getAlarmRequestCode()
	{
		// Read once: the stored code is returned and reset to -1, so a second call without a new
		// alarm intent returns -1.
		int result = alarmRequestCode;
		alarmRequestCode = -1;
		return result;
	}

	/**
	 * Created with the activity, so it uses the looper of the thread that constructs the activity.
	 */
	private final Handler handler = new Handler();
	private Runnable alarmRunnableTask = null;

	/**
	 * 初始化闹钟唤醒
	 */

	private void initAlarmClock(){
		// Checks the intent that launched the activity. Alarms that arrive while it is already
		// running are handled in onNewIntent.
		alarmRequestCode = AlarmMgr.getIdForIntent(getIntent());
		if (alarmRequestCode >= 0){
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");
			wl.acquire();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			wl.release();
		}

		alarmRunnableTask = new Runnable() {
			@Override
			public void run() {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				if( alarmRunnableTask != null ){
					handler.removeCallbacks(alarmRunnableTask);
				}
			}
		};
	}

	public void setAlarm(int hour, int min, int weekflag, int suttleTime, int volume, int alarmId){
		// Created on first use. The alarm is cancelled before it is set, so reusing an alarmId
		// replaces the earlier alarm instead of adding a second one.
		if (alarmMgr == null) {
			alarmMgr = new AlarmMgr();
			alarmMgr.initAlarm(this);
		}
		alarmMgr.cancelAlarm(alarmId);
		alarmMgr.setOtherAlarm(hour, min, weekflag, suttleTime, volume, alarmId);
	}

	public void cancelAlarm(int alarmId){
		// Does nothing before the first setAlarm has created the manager.
		if (alarmMgr != null) {
			alarmMgr.cancelAlarm(alarmId);
		}
	}


	/**********************分享************************/
	public void share(final int shareType, final String appName, final String ctitle, final String imgPath, final String linkstr){
		// Sharing runs on a new worker thread, not on the UI thread.
		new Thread( new Runnable(){
			@Override
			public void run(){
				SDKHelper.share(mainActivity, shareType,appName, ctitle, imgPath, linkstr);
			}
		}).start();
	}

	/**********************摄像头和麦克风*****************/

	//获取外部存储
	public String getExternalCameraDir()
	{
		String desDir = "";
		// Below Android 10 it tries DCIM, then Pictures, then the external storage root when a
		// card is present. From Android 10 on it uses the app's own external files directory. If
		// every attempt fails, it returns "".
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
		{
			try {
				desDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try {
					desDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();

					try
					{
						if (DeviceUtil.isSdcardExist())
						{
							desDir = Environment.getExternalStorageDirectory().getPath();
						}
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
				}
			}
		}
		else
		{
			try {
				desDir = mainActivity.getExternalFilesDir(null).getPath();
				System.out.println("++++++++++=============  " + desDir);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return desDir;
	}

	public void bCameraPower()
	{
		// Camera permission is requested with code 101. Unity receives the outcome on
		// HandleCameraPower as bCamereOpen.
		if (PermisstionUtil.checkSelfPermission(mainActivity, PermisstionUtil.CAMERA)) {
			SetPower(true);
		} else {
			PermisstionUtil.requestPermissionsWithDialog(mainActivity, PermisstionUtil.CAMERA, 101,
					GameUtil.getText("sb_permisstion_camera"), new PermisstionUtil.OnPermissionResult() {
						@Override
						public void granted(int requestCode) {
							SetPower(true);
						}

						@Override
						public void denied(int requestCode) {
							SetPower(false);
						}
					});
		}
	}
	public void SetPower(boolean bOK)
	{
		Bundle bundle = new Bundle();
		bundle.putBoolean("bCamereOpen", bOK);
		GameUtil.sendMessageToUnity3D("HandleCameraPower", bundle);
	}
	//通知媒体库扫描指定文件
	public void updateCameraShow(final String path)
	{
		new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					File file = new File(path);
					mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	//是否显示客服
	public boolean hasCustomerService() {
		return SDKHelper.hasCustomerService();
	}

	//打开客服
	public void openCustomerService(final String thirdId){
		SDKHelper.openCustomerService(thirdId);
	}

	//获取刘海屏高度
	public int getNotchHeight() {
		return NotchScreenUtil.getNotchHeight(mainActivity);
	}


	//sdk 扩展方法
	public String getSdkExtStr(){
		return SDKHelper.getSdkExtStr(mainActivity);
	}

	//大数据上报
	public void reportBigdataPoint(final String strJson){
		// Analytics points from Unity are forwarded on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DataRecordDrainModel.reportBigdataPoint(mainActivity, strJson);
			}
		});
	}

	//埋点
	public void reportTrackEventPoint(final String strCpEventJson){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKHelper.reportTrackEventPoint(mainActivity, strCpEventJson);
			}
		});
	}


	public String getChnuid()
	{
		return SDKHelper.getChnuid();
	}
	public String getAppID()
	{
		return SDKHelper.getAppID();
	}
	public boolean getBXingfei()
	{
		return SDKHelper.getBXingfei(mainActivity);
	}
	public String getGameName()
	{
		return GameUtil.getAppName(mainActivity);
	}
	public String getPlatformInfo() {
		return "";
	}

	@Override
	public String getPackageName()
	{
		// Package name comes from GameUtil. It is also used here for the store URI and the OBB
		// path.
		return GameUtil.getPackageName(mainActivity);
	}

	public void initXinge(final boolean isAutoStart)
	{
	}

	public String getRegistrationId()
	{
		return "";
	}

	//推送开关
	public void pushSwitch(final String statuStr)
	{
		if (statuStr.equals("on")) {
		} else if (statuStr.equals("off")) {
		}
	}

	public boolean isPushStopped() {
		return false;
	}

	public void bindXingeAccount(final int cpId) {

	}

	private boolean getbFileProviderProduct() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			return true;
		} else {
			try {
				File updateFile = new File(Environment.getExternalStorageDirectory(), AndroidAppConst.ApkName);
				FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileProvider", updateFile);
				return true;
			}
			catch(Exception ex) {
				return false;
			}
		}
	}

	public boolean hasFunction(String funStr) {
		return SDKHelper.hasFunction(funStr);
	}

	public void callFunc(String method, String jsonStr){
		SDKHelper.callFunc(mainActivity,method,jsonStr);
	}
	public String CommonGetValueFromPlatform(String method, String jsonStr){
		return SDKHelper.CommonGetValueFromPlatform(mainActivity,method,jsonStr);
	}

	//读取Asset文件拷贝到SDCard
	public void copyFileToExternalStoragePublic(String srcPath,String desPath)
	{
		FileUtils fileUtils = new FileUtils();
		fileUtils.copyFileToExternalStoragePublic(mainActivity, srcPath, desPath);
	}

	/**
	 * Builds external root + /Android/obb/<package>/main.<versionCode>.<package>.obb; package p at
	 * version 12 gives .../Android/obb/p/main.12.p.obb. It returns null if package info cannot be
	 * read.
	 */
	private String getObbFilePath( Context context) {
		try {
			Log.d("bbt", "getObbFilePath : packetName=" + context.getPackageName());
			Log.d("bbt", "getObbFilePath : absolutePath=" + Environment.getExternalStorageDirectory().getAbsolutePath());
			Log.d("bbt", "getObbFilePath : versionCode=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

			String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
					"/Android/obb/" +
					context.getPackageName() +
					File.separator +
					"main" +
					"." +
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode +
					"." +
					context.getPackageName() +
					".obb";
			return path;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String obbPath="";
	private ZipResourceFile expansionFile =null;
	//判断Asset文件是否存在
	public boolean checkFileExistInAsset(String assetFileName)
	{
		// The OBB is searched first. APK assets are searched only when OBB access throws. If the
		// OBB hands back a null stream, the result is false without checking the APK. Entries with
		// no available bytes count as missing.
		//obb
		boolean isExistsObb = false;
		boolean obbFailed = false;
		try{
			if(obbPath=="")
			{
				obbPath = getObbFilePath(this);
				expansionFile = new ZipResourceFile(obbPath);
			}
			// Entries sit under assets/ inside the OBB, mirroring the APK's asset layout.
			String inFileName = "assets"+ File.separator +assetFileName;
			InputStream in = expansionFile.getInputStream(inFileName);
			if (in != null)
			{
				isExistsObb =  in.available()>0;
				in.close();
			}
		} catch (Exception e) {
			obbFailed = true;
		}

		//apk：仅在读取obb出错时查找
		boolean isExistsApk = false;
		if(obbFailed)
		{
			try{
				InputStream in = getResources().getAssets().open(assetFileName);
				if(in != null)
				{
					isExistsApk = in.available()>0;
					in.close();
				}
			} catch (Exception e) {
				// 读取失败时保留已得到的结果
			}
		}

		return isExistsObb || isExistsApk;
	}

	/**
	 * On Android 10 and later, excludes the top 200 px across the full width from system gestures.
	 * Errors are only logged.
	 */
	private void MaskScreen() {
		// 旧版本，不屏蔽
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				int width = displayMetrics.widthPixels;
				int maskHeight = 200;

				Rect rect = new Rect(0, 0, width, maskHeight);

				List<Rect> rectList = new ArrayList<>();
				rectList.add(rect);
				mainActivity.getWindow().getDecorView().setSystemGestureExclusionRects(rectList);
			}
		}catch(Exception err){
			android.util.Log.e("Morning",err.toString());
		}
	}

	/**
	 * 闪屏界面
	 */
	public void onShowSplash()
	{
		// Returns early if the splash is already showing, so only one overlay exists.
		if (this.bgView != null)
		{
			return;
		}
		try
		{
			Resources resource = UnityPlayer.currentActivity.getResources();
			bgView = new ImageView(UnityPlayer.currentActivity);
			// Looks up the drawable named "splash" in this package.
			int bgImgId = resource.getIdentifier("splash", "drawable", UnityPlayer.currentActivity.getPackageName());
			bgView.setBackgroundResource(bgImgId);//设置背景图
			bgView.setScaleType(ImageView.ScaleType.CENTER);
			//全屏沉浸显示
			bgView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE  // 沉浸模式
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  // 布局延伸到状态栏区域
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  // 布局延伸到导航栏区域
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE  // 保持布局稳定
							| View.SYSTEM_UI_FLAG_FULLSCREEN  // 隐藏状态栏
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏导航栏
			);
			//get DisplayMetrics
			DisplayMetrics displayMetrics = new DisplayMetrics();
			// Real metrics include the system bars, so the image covers the whole physical screen.
			getWindowManager().getDefaultDisplay()
						.getRealMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;

			mUnityPlayer.addView(bgView,width,height);
			bgTextView = new TextView(UnityPlayer.currentActivity);
			bgTextView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM);

			// Bottom padding scales 415 px against a 1920 px-tall reference. A 2340 px screen
			// gives 415 * 2340 / 1920 = 505 after integer division.
			int bottom = 415 * height/1920;

			bgTextView.setPadding(0,0,0,bottom);
			mUnityPlayer.addView(bgTextView);
			bgTextView.setText(GameUtil.getText("game_tips1"));

			//屏蔽顶部区域的系统手势
			MaskScreen();

			if(bgTextView != null && bgCountDownTimer == null)
			{
				// Runs 60 s at 500 ms per tick. Ticks 1 to 12 show game_tips1 to game_tips12, and
				// later ticks show game_tipsval with bgnCount % 3 + 1 dots, so tick 13 shows 2
				// dots, tick 14 shows 3 and tick 15 shows 1.
				bgCountDownTimer = new CountDownTimer(1000*60,500) {
					@Override
					public void onTick(long millisUntilFinished)
					{
						bgnCount ++;
						if(bgnCount <= 12)
						{
							bgTextView.setText(GameUtil.getText("game_tips" + bgnCount));
						}
						else
						{
							int lineNum = bgnCount%3+1;
							StringBuffer strBuff = new StringBuffer(64);
							strBuff.append(GameUtil.getText("game_tipsval"));
							for (int i=0; i < lineNum; i++)
							{
								strBuff.append('.');
							}
							bgTextView.setText(strBuff.toString());
						}

					}

					@Override
					public void onFinish()
					{

					}
				}.start();
			}
		}
		catch (Exception e)
		{
			// On failure the view reference is cleared, so a later call can try again and
			// onHideSplash returns early.
			this.bgView = null;
			e.printStackTrace();
		}
	}

	/**
	 * 关闭闪屏界面
	 */
	public void onHideSplash()
	{
		// Nothing to remove if the splash was never shown or is already hidden.
		if (this.bgView == null)
		{
			return;
		}
		// Removal is posted to the UI thread. The timer stops first, then both views are removed
		// and bgnCount is reset, so a new splash starts again from the first tip.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (bgCountDownTimer != null)
				{
					bgCountDownTimer.cancel();
					bgCountDownTimer = null;
				}
				mUnityPlayer.removeView(bgView);
				bgView = null;
				mUnityPlayer.removeView(bgTextView);
				bgTextView = null;
				bgnCount = 0;
			}
		});
	}
}
