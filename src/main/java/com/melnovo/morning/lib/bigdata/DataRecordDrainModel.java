/*
 * Collects client analytics events, turns each into a JSON envelope with a product header and a
 * string-quoted body, and posts it to one of two collector endpoints. init must run first: it
 * reads manifest meta-data to choose the endpoints or to turn sending off, and the send paths
 * return early until it has run. Most public report methods hand their work to a shared two-thread
 * scheduled pool. recordEventResult parses incoming JSON and routes it by log_name: guide,
 * exception and client_event records are posted at once, and any other record is queued in a
 * shared list. That list is flushed when it holds more than ten entries, or by a repeating
 * three-second task. A failed post is retried once against the second endpoint, and if the retry
 * also fails the payload is written to an error log.
 */
package com.melnovo.morning.lib.bigdata;

import android.content.Context;

import com.melnovo.morning.MainGameActivity;
import com.melnovo.morning.lib.utils.DeviceUtil;
import com.melnovo.morning.lib.utils.GameLog;
import com.melnovo.morning.lib.utils.GameUtil;
import com.melnovo.morning.lib.utils.HttpUtils;
import com.melnovo.morning.lib.utils.Installation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义大数据上报
 *
 */
public class DataRecordDrainModel {

    //大数据域名
    private static String[] bigdataDomainArr = new String[] {"https://log1.example/flume","https://log2.example/flume"};
    /**
     * Holds the game version passed to setBigdataVOData.
     */
    public static String gameVerCode = "";
    //是否已经初始化
    private static boolean bInit = false;
    //缓存条数上限，超过时批量发送；另有每3秒一次的定时发送
    private static int maxBuffNum  = 10;
    //记录缓存的列表
    private static ArrayList<StringBuffer> bigdataBufList = new ArrayList<StringBuffer>();
    //线程池
    private static ScheduledExecutorService bigdataPool = Executors.newScheduledThreadPool(2);
    //是否已开启定时上报
    private static volatile boolean isOpenScheduledThread = false;

    /**
     * 是否允许发送大数据
     */
    private static  boolean bSend = true;

    /**
     * 初始化
     * @param context
     */
    public  static  void  init(Context context){
        // A repeat call returns here, so the manifest is read only once and a later context cannot
        // change the endpoints.
        if(bInit){
            return;
        }
        // A USE_BIGDATA_TYPE of "0" points both endpoints at one fixed address, "2" turns sending
        // off, and any other value or no value keeps the defaults.
        String value = GameUtil.getManifestMeta(context,"USE_BIGDATA_TYPE");
        if(value!= null && value.equals("0")){
            // Both entries get the same address, so the retry path posts to the same place as the
            // first attempt.
            for (int i = 0;i<bigdataDomainArr.length;i++){
                bigdataDomainArr[i] = "http://192.168.10.218/flume";
            }
        }else if(value!= null && value.equals("2")){
            // With bSend false every guarded send path returns before any network work, although
            // bInit still becomes true below.
            bSend = false;
        }
        // BIGDATA_URL, when present, points both endpoints at that address.
        String bigdataUrl = GameUtil.getManifestMeta(context,"BIGDATA_URL");
        // This check runs after USE_BIGDATA_TYPE, so it overrides the "0" address, but it does not
        // turn sending back on after "2".
        if(bigdataUrl != null){
            for (int i = 0;i<bigdataDomainArr.length;i++){
                bigdataDomainArr[i] = bigdataUrl;
            }
        }
        // The flag is set only once the endpoints are final; events reported before this point are
        // dropped, not queued.
        bInit = true;
    }

    /**
     * @功能描述 初始化大数据上报的一些静态值
     *
     */
    public static void setBigdataVOData(String resVerCode, String gameVerCode) {
        // Only the game version is stored; resVerCode is not kept anywhere in this class.
        DataRecordDrainModel.gameVerCode = gameVerCode;
    }

    /**
     * 上报
     * @param context jsonData
     */
    public static void reportBigdataPoint(final Context context, final String jsonData) {
        // jsonData must be JSON object text with a log_name string, otherwise the pool task logs
        // the exception and drops the event.
        recordEventResult(context,jsonData);
    }

    /**
     * 上报对应的事件
     *
     */
    private static void recordEventResult(final Context context,final String jsonData) {
        // Checked on the caller thread, so nothing is queued on the pool while uninitialised or
        // disabled.
        if (!bInit || !bSend) {
            return;
        }
        try {
            // Parsing and posting run on the pool, so the caller does not block on the network; a
            // rejected submission is caught below.
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    try{
                        JSONObject jsonObj = new JSONObject(jsonData);
                        // getString throws when log_name is absent, so such a record falls to the
                        // catch and is never sent.
                        String logName = jsonObj.getString("log_name");
                        // Each of these three kinds is posted at once in its own array;
                        // client_event also has channel_device_id merged into extra first.
                        switch (logName) {
                            case "client_guide": {
                                requestViewGuideEvent(context, jsonObj);
                                return;
                            }
                            case "exception": {
                                requestErrorMsgResult(context, jsonObj);
                                return;
                            }
                            case "client_event": {
                                DataRecordDrainModel.addExtra(context, jsonObj);
                                requestOtherEventResult(context, jsonObj);
                                return;
                            }
                        }

                        // Any other log_name is batched; the first such record starts the flush
                        // timer, and later calls return at once.
                        DataRecordDrainModel.openScheduledThreadPool();
                        requestViewEventResult(context, jsonObj);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 引导界面中的按钮点击事件的大数据上报接口
     */
    private static void requestViewGuideEvent(final Context context, final JSONObject paramVO) {
        // Passing true wraps this single record in brackets, so the body is a JSON array like a
        // flushed batch.
        StringBuffer buffer = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataViewGuideEventKeys,paramVO,true);
        sendBigdataRequest(context,buffer);
    }

    /**
     * 错误信息日志大数据上报接口
     */
    private static void requestErrorMsgResult(final Context context, final JSONObject paramVO) {
        StringBuffer buffer = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataErrorMsgKeys,paramVO,true);
        sendBigdataRequest(context,buffer);
    }

    /**
     * 界面内控件 事件大数据上报接口
     */
    private static void requestViewEventResult(final Context context, final JSONObject paramVO) {
        // Passing false leaves the brackets off because the batch flush adds one pair around all
        // records, e.g. three records become [r1,r2,r3].
        StringBuffer buffer = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataViewEventKeys,paramVO,false);
        sendBigdataRequestBuff(context,buffer);
    }

    /**
     * 功能：其他事件日志 接口
     */
    private static void requestOtherEventResult(final Context context, final JSONObject paramVO) {
        // Reached both from the dispatcher and directly from requestOtherEventData, in both cases
        // on the thread that called it.
        StringBuffer buffer = getBigdataSpliceBuffer(context, BigdataVOModel.bigdataOtherEventKeys, paramVO, true);
        sendBigdataRequest(context,buffer);
    }


    /**
     * 推送事件日志 接口
     */
    private static void requestPushEventResult(final Context context, final JSONObject paramVO) {

        // Called only from reportBigdataPush, so it runs on that method's own thread rather than
        // the pool.
        StringBuffer buffer = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataPushEventKeys,paramVO,true);
        sendBigdataRequest(context,buffer);
    }

    /**
     * 启动激活接口数据接口
     */
    public static void reportOpenApp(final Context context) {
        // Same guard as recordEventResult: reports made before init or while sending is off are
        // dropped.
        if (!bInit || !bSend) {
            return;
        }

        try {
            // The pool task builds the open-app record and does the blocking post.
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    recordOpenAppEventResult(context);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 引擎加载完成界面数据上报
     */
    public static void reportEngineInit(final Context context) {
        // Dropped here before queueing; requestOtherEventData checks again when the task runs.
        if (!bInit || !bSend) {
            return;
        }
        try {
            // The engine_init event is always reported with status 1.
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //status 1成功 0失败
                        requestOtherEventData(context,"engine_init",1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK初始化接口上报
     */
    public static void reportSdkInitStart(final Context context) {
        // No guard here; requestOtherEventData checks bInit and bSend when the task runs, so an
        // event queued before init finishes is still sent if init completes first.
        try {
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //status 1成功 0失败
                        requestOtherEventData(context,"sdk_init_start",1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK 登录加载上报
     */
    public static void  reportOpenSdkStart(final Context context){
        try {
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    //status 1成功 0失败
                    requestOtherEventData(context,"load_sdk_login",1);
                }
            });

            // Cast assumes the context is MainGameActivity; otherwise the ClassCastException is
            // caught after the pool task was already queued, so the big-data event still goes out
            // but the checkpoint is skipped.
            MainGameActivity activity = (MainGameActivity)context;
            if(activity.getBXingfei()){
                // Checkpoint record with empty ids and mark boot_sdk, built on the caller thread
                // and passed to the activity's own tracking call.
                JSONObject buObj = new JSONObject();
                buObj.put("action","checkpoint");
                buObj.put("uid","");
                buObj.put("rid","");
                buObj.put("desc","");
                buObj.put("step","");
                buObj.put("mark","boot_sdk");
                activity.reportTrackEventPoint(buObj.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @功能描述 SDK中其他事件大数据上报
     *
     */
    public static void  requestOtherEventData(final Context context,final String eventType,final int status){
        // This guard gates the SDK report methods that do not check for themselves.
        if (!bInit || !bSend) {
            return;
        }

        try{
            JSONObject buObj = new JSONObject();
            // Builds a client_event record; status is 1 or 0 according to the callers' comments.
            buObj.put("event_type",eventType);
            //log_name：日志名称: 预备信息缺失，此处统一为client_event
            buObj.put("log_name","client_event");
            //表示SDK初始化是否成功 1：成功 0：失败
            buObj.put("status",status);
            // Both helpers fill fields only where absent and must run before the send, because
            // getBigdataSpliceBuffer also fills only missing keys and would otherwise put its own
            // values there first.
            DataRecordDrainModel.addTheSameVal(context,buObj);
            DataRecordDrainModel.addExtra(context,buObj);
            // Called directly rather than through recordEventResult, so the post runs on the
            // current thread, which is the pool when reached from the report methods.
            DataRecordDrainModel.requestOtherEventResult(context,buObj);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * SDK初始化完成接口上报
     */
    public static void reportSdkInitCompleted(final Context context,final int status) {
        // The status is passed through unchanged as reported by the caller.
        try {
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //表示SDK初始化是否成功 1：成功 0：失败
                        requestOtherEventData(context,"sdk_init_completed",status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 启动激活接口数据接口
     */
    private static void recordOpenAppEventResult(final Context context) {
        try {
            JSONObject buObj = new JSONObject();
            // The record is sent straight to sendAppActiveRequest and never passes through the
            // dispatcher, so this log_name only labels the record.
            buObj.put("event_type","open_app");
            //log_name：日志名称: 预备信息缺失，此处统一为client_event_open
            buObj.put("log_name","client_event_open");
            addTheSameVal(context,buObj);
            addExtra(context,buObj);
            // Uses the open-app key list and wraps the single record in brackets.
            StringBuffer buffer = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataOpenAppEventKeys,buObj,true);
            sendAppActiveRequest(context,buffer);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 启动激活接口
     */
    private static void sendAppActiveRequest(Context context,StringBuffer buffer) {
        if (!bInit || !bSend) {
            return;
        }
        try{
            // needSetActive remembers whether activeApp read as 0 before sending; the pref is set
            // to 1 only after a successful post, so a failed first activation is marked as first
            // again on the next launch.
            int needSetActive = 0;
            HttpUtils utils = new HttpUtils();
            //记录是否为首次激活
            int activeValue = GameUtil.getIntegerValueFromSharedPrefs(context, "activeApp");
            if (activeValue == 0) {
                //这里没有取到值
                needSetActive = 1;
            }
            // The primary endpoint; if it is null or empty nothing is posted and nothing is
            // logged.
            String bigdataDomain = bigdataDomainArr[0];
            if(bigdataDomain!= null && bigdataDomain.length()>0){
                try{
                    // The current epoch milliseconds are appended as the sbtimestamp query
                    // parameter, so each post gets a fresh URL.
                    utils.doPost(String.format("%s?sbtimestamp=%d",bigdataDomain,System.currentTimeMillis()), buffer,2);
                    //将标记值修改为1
                    if (needSetActive == 1) {
                        GameUtil.setIntegerValueToSharedPrefs(context, "activeApp", 1);
                    }
                }catch (Exception e1){
                    GameLog.logError("启动激活失败，切换到ip再次尝试："+e1.toString());
                    e1.printStackTrace();

                    try {
                        //做一次失败重试
                        if(bigdataDomainArr.length>0){
                            // The retry uses the second endpoint, or the first again when the
                            // second is an empty string.
                            bigdataDomain = bigdataDomainArr[1];
                            if(bigdataDomain.isEmpty()){
                                bigdataDomain =  bigdataDomainArr[0];
                            }
                        }
                        String result = utils.doPost(String.format("%s?sbtimestamp=%d",bigdataDomain,System.currentTimeMillis()), buffer,2);
                        GameLog.logInfo("切换到ip启动成功："+result);
                        //将标记值修改为1
                        if (needSetActive == 1) {
                            GameUtil.setIntegerValueToSharedPrefs(context, "activeApp", 1);
                        }
                    }catch (Exception e2){
                        // The payload is logged with the message from the first failure, not the
                        // retry's.
                        GameUtil.writeErrorLog(context,buffer.toString(),e1.toString());
                        e2.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            // The outer catch covers failures outside the two posts, such as reading the shared
            // preference.
            GameLog.logError("启动激活失败："+e.toString());
            GameUtil.writeErrorLog(context,"",e.toString());
            e.printStackTrace();
        }
    }


    /**
     * 发送大数据上报
     */
    private static void sendBigdataRequest(Context context,StringBuffer buffer) {
        if (!bInit || !bSend) {
            return;
        }
        try{
            HttpUtils utils = new HttpUtils();
            // Same primary-then-retry sequence as sendAppActiveRequest, without the activation
            // flag.
            String bigdataDomain = bigdataDomainArr[0];
            if(bigdataDomain!= null && bigdataDomain.length()>0){
                try{
                    utils.doPost(String.format("%s?sbtimestamp=%d",bigdataDomain,System.currentTimeMillis()), buffer,2);
                }catch (Exception e1){
                    e1.printStackTrace();
                    try {
                        //做一次失败重试
                        if(bigdataDomainArr.length>0){
                            bigdataDomain = bigdataDomainArr[1];
                            if(bigdataDomain.isEmpty()){
                                bigdataDomain =  bigdataDomainArr[0];
                            }
                        }
                        String result = utils.doPost(String.format("%s?sbtimestamp=%d",bigdataDomain,System.currentTimeMillis()), buffer,2);
                        // Logs the response body from the successful retry.
                        GameLog.logInfo("切换到ip启动成功："+result);
                    }catch (Exception e2){
                        GameUtil.writeErrorLog(context,buffer.toString(),e1.toString());
                        e2.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            GameLog.logError("发送日志数据到大数据错误："+e.toString());
            GameUtil.writeErrorLog(context,"",e.toString());
            e.printStackTrace();
        }

    }

    /***
     * 批量上报
     * @param context
     * @param buffer
     */
    public synchronized static void sendBigdataRequestBuff(Context context,StringBuffer buffer){
        // The method is synchronized because pool tasks and the timer both use bigdataBufList. A
        // null buffer, as the timer passes, skips adding and forces a flush; a real record
        // triggers a flush only when the list exceeds maxBuffNum, i.e. on the eleventh record.
        if(buffer != null){
            bigdataBufList.add(buffer);
            if(bigdataBufList.size()<=maxBuffNum){
                return;
            }
        }

        int bufSize = bigdataBufList.size();
        // An empty list returns, so the timer does not post an empty array every three seconds.
        if(bufSize<=0){
            return;
        }

        StringBuffer strBuff = new StringBuffer(64);
        strBuff.append("[");
        // Records are joined with commas and no trailing comma, making one JSON array of
        // envelopes.
        for (int i = 0;i<bufSize;i++){
            strBuff.append(bigdataBufList.get(i));
            if(i<bufSize-1){
                strBuff.append(",");
            }
        }

        // The list is cleared before posting, so records from a failed post and retry survive only
        // in the error log. The post runs inside the lock, so other producers wait for it.
        bigdataBufList.clear();
        strBuff.append("]");
        sendBigdataRequest(context,strBuff);
    }

    /***
     * 开始定时上报
     */
    private static void openScheduledThreadPool(){

        // The flag stops later calls from scheduling more timers; it is never reset, so one timer
        // runs for the life of the process.
        if(isOpenScheduledThread){
            return;
        }

        //开始启动线程
        isOpenScheduledThread = true;
        // The first run comes after one second and then every three seconds; each run flushes only
        // while MainGameActivity.mainActivity is non-null and uses it as the context.
        bigdataPool.scheduleAtFixedRate(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(MainGameActivity.mainActivity!= null) {
                                                    DataRecordDrainModel.sendBigdataRequestBuff(MainGameActivity.mainActivity,null);
                                                }
                                            }
                                        },
                1L, 3L, TimeUnit.SECONDS);
    }

    /**
     * 获取需要上报的信息
     * @param context
     * @param bigdataKeys
     * @param paramVO
     * @param addStart 是否头部添加[ 和尾部加]
     */
    private static StringBuffer getBigdataSpliceBuffer(Context context, String[] bigdataKeys, JSONObject paramVO, boolean addStart) {
        // The result is {"headers":{"product":P},"body":"..."}, optionally in brackets, where body
        // is the record serialized and then quoted as a JSON string rather than nested as an
        // object.
        StringBuffer buffer = new StringBuffer(64);
        if(addStart){
            buffer.append("[");
        }
        buffer.append("{\"headers\":{\"product\":\"");
        buffer.append(BigdataVOModel.bigdataProduct);
        buffer.append("\"},\"body\":");
        for (int i =0; i < bigdataKeys.length; i ++) {
            String key = bigdataKeys[i];
            // Each listed key that the record lacks is filled from BigdataVOModel.getDataForKey,
            // which changes the caller's object. Existing values are never overwritten, and a key
            // whose lookup throws stays missing.
            if (!paramVO.has(key)) { // 补齐缺失的字段
                try {
                    paramVO.put(key, BigdataVOModel.getDataForKey(context, key));
                }catch (Exception e){
                }
            }
        }
        // quote escapes the serialized record into a string literal, e.g. {"a":1} becomes
        // "{\"a\":1}".
        buffer.append(JSONObject.quote(paramVO.toString()));
        buffer.append("}");
        if(addStart){
            buffer.append("]");
        }
        return buffer;
    }

    //添加公共信息
    private static void addTheSameVal(Context context,JSONObject paramVO){
        try{
            // A single Date is used so that log_time, log_millis and client_time describe the same
            // instant.
            Date date = new  Date();
            if(!paramVO.has("log_time")){
                paramVO.put("log_time",new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
            }

            if(!paramVO.has("log_millis")){
                paramVO.put("log_millis",date.getTime());
            }

            if(!paramVO.has("client_time")){
                //客户端发起请求时刻，yyyy-MM-dd HH:mm:ss格式
                paramVO.put("client_time",paramVO.get("log_time"));
            }

            if(!paramVO.has("log_uuid")){
                // A new random id is added per record unless the caller supplied one.
                paramVO.put("log_uuid", UUID.randomUUID().toString());
            }

            if(!paramVO.has("client_res_ver")){
                //客户端热更版本
                paramVO.put("client_res_ver",DeviceUtil.getResVersionName(context));
            }

            if(!paramVO.has("client_pkg_ver")){
                //客户端整包版本
                paramVO.put("client_pkg_ver",DeviceUtil.getAppVersionName(context));
            }

            if(!paramVO.has("client_res_ver_num")){
                paramVO.put("client_res_ver_num", DeviceUtil.getResVersionCode(context));
            }

            if(!paramVO.has("client_pkg_ver_num")){
                paramVO.put("client_pkg_ver_num",DeviceUtil.getAppVersionCode(context));
            }
        }catch (Exception  e){

        }
    }

    /**
     * 推送消息日志大数据
     */
    public static void reportBigdataPush(final Context context, final String type,final Map<String, Object> message) {
        // Each push report gets its own new thread instead of the pool; there is no init check
        // here, but sendBigdataRequest checks before posting.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // message must hold non-null notificationExtras, notificationTitle and
                    // notificationContent, and the extras must parse as a JSON object; only
                    // JSONException is caught here.
                    JSONObject extrasJson = new JSONObject(message.get("notificationExtras").toString());

                    String ip = DeviceUtil.getLocalIpAddress();
                    String channelName = GameUtil.getManifestMeta(context,"SJH_CHANNEL_ID");
                    String packageName = GameUtil.getPackageName(context);
                    String gameName = GameUtil.getAppName(context);
                    String packageVersion = DeviceUtil.getAppVersionName(context);
                    String packageVersionNum = DeviceUtil.getAppVersionCode(context)+"";
                    String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    String logUuid = UUID.randomUUID().toString();
                    JSONObject json = new JSONObject();

                    json.put("log_name", "client_push");
                    json.put("log_time", logTime);
                    json.put("log_millis", new Date().getTime());
                    json.put("log_uuid", logUuid);
                    json.put("event_type", type);
                    // Every optional field read from the extras defaults to an empty string when
                    // its key is absent.
                    json.put("server_id", extrasJson.has("server_id")? extrasJson.getString("server_id") : "");
                    json.put("channel", channelName);
                    json.put("device_id", Installation.reportDeviceId(context));
                    json.put("account_id", (extrasJson.has("open_id") ? extrasJson.getString("open_id") : ""));
                    json.put("player_id", (extrasJson.has("player_id") ? extrasJson.getString("player_id") : ""));
                    json.put("ip", ip);
                    json.put("client_res_ver", DeviceUtil.getResVersionName(context));
                    json.put("client_res_ver_num", DeviceUtil.getResVersionCode(context));
                    // Removes every capital V from the version name, e.g. V1.2.3 becomes 1.2.3.
                    json.put("client_pkg_ver", packageVersion.replace("V", ""));
                    json.put("client_pkg_ver_num", packageVersionNum);
                    json.put("server_ver", (extrasJson.has("server_ver") ? extrasJson.getString("server_ver") : ""));
                    json.put("server_ver_num", (extrasJson.has("server_ver_num") ? extrasJson.getString("server_ver_num") : ""));
                    json.put("push_platform", "极光");
                    json.put("push_id", (extrasJson.has("push_id") ? extrasJson.getString("push_id") : ""));
                    json.put("push_refid", (extrasJson.has("push_refid") ? extrasJson.getString("push_refid") : ""));
                    json.put("push_type", (extrasJson.has("push_type") ? extrasJson.getString("push_type") : ""));
                    json.put("title", message.get("notificationTitle").toString());
                    json.put("content", message.get("notificationContent").toString());
                    json.put("push_time", (extrasJson.has("send_datetime") ? extrasJson.getString("send_datetime") : ""));
                    json.put("target", (extrasJson.has("target") ? extrasJson.getString("target") : ""));
                    json.put("platform", "android");
                    json.put("offline_retention_time", (extrasJson.has("offline_retention_time") ? extrasJson.getString("offline_retention_time") : ""));
                    // The status fields are fixed to "1" and fail_type is empty; extra is an empty
                    // string, and addExtra is not applied on this path.
                    json.put("network_status", "1");
                    json.put("status", "1");
                    json.put("fail_type", "");
                    json.put("start_status", "1");
                    json.put("client_time", logTime);
                    json.put("game_name", gameName);
                    json.put("package_name", packageName);
                    json.put("extra", "");

                    // The push key list fills any remaining fields, and the record is posted at
                    // once in its own array.
                    DataRecordDrainModel.requestPushEventResult(context, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //添加extra
    public static void addExtra(Context context,JSONObject paramVO){
        try{
            // The context must be MainGameActivity; otherwise the cast throws and the record is
            // left unchanged.
            String channelDeviceId = ((MainGameActivity)context).getChannelDeviceId();
            if(!paramVO.has("extra")){
                //在没有这个字段的时候，添加这个字段,其他信息则不理他
                JSONObject jsonObj = new JSONObject();
                // With no extra, a new object is built from msg, when present, plus
                // channel_device_id, and stored as a JSON string rather than a nested object.
                if(paramVO.has("msg")){
                    jsonObj.put("msg",paramVO.get("msg"));
                }
                jsonObj.put("channel_device_id",channelDeviceId);
                paramVO.put("extra",jsonObj.toString());
            }else{
                //在有这个字段的时候添加这个字段
                String extraStr = paramVO.getString("extra");
                // An existing extra must be JSON object text; its channel_device_id is overwritten
                // and it is stored back as a string, and text that does not parse leaves extra
                // unchanged.
                JSONObject extraObj = new JSONObject(extraStr);
                extraObj.put("channel_device_id",channelDeviceId);
                paramVO.put("extra",extraObj.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 安卓安装包安装接口
     */
    public static void  reportInstallApk(final Context context){
        try {
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Reported with event type start_InstallApk and status 1; the only guard is
                    // the one in requestOtherEventData.
                    requestOtherEventData(context,"start_InstallApk",1);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 下载完成后，更新日志的event_type、时间与extra字段后上报
     */
    public static void SentFullUpdateLog(final String type, final Context context, final String jsonTxt,final int pkg_size,final long update_result,final long update_size,final long update_total_size,final long cost_millis){
        try{
            // jsonTxt is an earlier record used as a template; only fields it already has are
            // refreshed and none are added, so without event_type the type argument is not
            // applied.
            JSONObject json = new JSONObject(jsonTxt);
            if (json.has("event_type")){
                json.put("event_type",type);
            }
            //重新编辑"client_time",客户端发起请求时刻，yyyy-MM-dd HH:mm:ss格式
            Date date = new  Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date.setTime(System.currentTimeMillis());
            if(json.has("client_time")) {
                json.put("client_time", sdf.format(date));
            }
            //重新编辑"log_time",
            if(json.has("log_time")) {
                json.put("log_time", sdf.format(date));
            }
            //重新编辑"log_millis",
            if(json.has("log_millis")) {
                // log_millis comes from a second clock read, so it can differ by a few
                // milliseconds from the formatted times above.
                json.put("log_millis",System.currentTimeMillis());
            }
            //重新编辑"pkg_size",
            //重新编辑"cost_millis",
            //重新编辑"update_result",
            //重新编辑"update_size",
            //重新编辑"update_total_size"
            if(json.has("extra")) {
                String extra = json.getString("extra");
                JSONObject jsonObj = new JSONObject(extra);
                // Extra fields are likewise replaced only when present; pkg_size is stored as an
                // int and the others as longs.
                if(jsonObj.has("pkg_size")) {
                    jsonObj.put("pkg_size", pkg_size);
                }
                if(jsonObj.has("cost_millis")) {
                    jsonObj.put("cost_millis", cost_millis);
                }
                if(jsonObj.has("update_result")) {
                    jsonObj.put("update_result", update_result);
                }
                if(jsonObj.has("update_size")) {
                    jsonObj.put("update_size", update_size);
                }
                if(jsonObj.has("update_total_size")) {
                    jsonObj.put("update_total_size", update_total_size);
                }
                json.put("extra", jsonObj.toString());
            }
            // The record goes through the normal dispatcher, so its log_name decides the route: a
            // client_event is posted at once, and an unrecognised name is batched.
            recordEventResult(context,json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
