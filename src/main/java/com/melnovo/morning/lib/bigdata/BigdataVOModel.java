/*
 * Supplies field names and per-key values for client analytics records. The static string arrays
 * list the keys for each kind of record. getDataForKey maps one key to a value, mostly by asking
 * the running MainGameActivity for device, network and session details. Keys with no case, such as
 * event_type, account_id, player_id, client_time, action, uid and step, give an empty string, and
 * so do unknown keys. Some keys share a value: version and version_name, platform and server_name,
 * total_mem and ram.
 */
package com.melnovo.morning.lib.bigdata;

import android.content.Context;

import com.melnovo.morning.AndroidAppConst;
import com.melnovo.morning.MainGameActivity;
import com.melnovo.morning.lib.sdk.SDKHelper;
import com.melnovo.morning.lib.utils.DeviceUtil;
import com.melnovo.morning.lib.utils.GameUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BigdataVOModel {
    /**
     * These are public non-final statics, so other code can reassign them. bigdataProduct copies
     * AndroidAppConst.ProductCode once, when the class initialises, and does not follow later
     * changes to it.
     */
    public static String bigdataSpliceStr = "|";
    public static String bigdataProduct = AndroidAppConst.ProductCode;

    /**
     * Holds two entries, "long" and an empty string; getDataForKey would send the empty key to its
     * default case.
     */
    public static String[] bigdataErrorLogKeys = new String[]{
        "long","",
    };

    /**
     * Shares its device and storage keys with bigdataOpenAppEventKeys. section_id, step_id and
     * step_point have no case in getDataForKey, so they read as empty.
     */
    public static String[] bigdataViewGuideEventKeys = new String[]{
            "event_type","server_id","channel","device_id","account_id","player_id","ip","version","session_id","platform",
            "network_status","client_time","user_agent","model","manufacturer","os_version","provider",
            "network_type","mac","imei","serial_num","android_id","idfa","resolution","total_mem","available_mem",
            "total_space","available_space","sdcard","total_sd_space","available_sd_space",
            "game_name","package_name","section_id","step_id","status","step_point","extra"
    };

    /**
     * f1 to f10, event_id, view_name and view_id have no case, so they read as empty.
     */
    public static String[] bigdataViewEventKeys = new String[]{
            "event_type","server_id","channel","device_id","account_id","player_id","ip","version","session_id","platform",
            "network_status", "status","client_time","event_id","view_name","view_id","f1","f2","f3","f4","f5","f6","f7","f8","f9","f10",
            "extra"
    };

    /**
     * Empty array, so a push event contributes no keys.
     */
    public static String[] bigdataPushEventKeys = new String[]{

    };

    /**
     * log_time gives a formatted timestamp, and product_code, product_version and server_type
     * return fixed strings. receiverTime, class_name, method_name and similar keys read as empty.
     */
    public static String[] bigdataErrorMsgKeys = new String[]{
            "log_time","log_name", "receiverTime","product_code","product_version","server_type","server_name","machine_name","case_name","ip",
            "id","class_name","method_name","line_number","protocol","version","message","player_id","device_id","account_id",
            "reg_channel_name","cur_channel_name","server_id","extra"
    };

    public static String[] bigdataOtherEventKeys = new String[]{
            "event_type","server_id","channel","device_id","account_id","player_id","ip","version","session_id","platform",
            "network_status","status","client_time","game_name","package_name",
            "extra"
    };

    public static String[] bigdataOpenAppEventKeys = new String[]{
            "event_type","server_id","channel","device_id","account_id","player_id","ip","version","session_id","platform",
            "network_status","status","client_time","user_agent","model","manufacturer","os_version","provider",
            "network_type","mac","imei","serial_num","android_id","idfa","resolution","total_mem","available_mem",
            "total_space","available_space","sdcard","total_sd_space","available_sd_space",
            "game_name","package_name",
            "extra"
    };

    public static String[] CloudLadderLoginAboutKeys = new String[]{
            "action","gn","uid","step","desc","mark","gamever","appid","rid","chnuid",
            "ram"
    };

    /**
     * The context must be a MainGameActivity, because the cast throws ClassCastException
     * otherwise, even for keys that never use the activity.
     */
    public static Object getDataForKey(Context context,String key){
        Object obj = "";

        MainGameActivity activity = (MainGameActivity)context;

        // A switch on a String compares with equals, so keys are case-sensitive and a null key
        // throws NullPointerException.
        switch (key){
            case "device_id":
                obj = activity.getUUID();
                break;
            case "ip":
                obj = activity.getLocalIpAddress();
                break;
            case "channel":
                obj = activity.getChannelId();
                break;
            case "version":
            case "version_name":
                obj = DeviceUtil.getResVersionName(context);
                break;
            case "game_name":
                obj = GameUtil.getAppName(context);
                break;
            case "package_name":
                obj = GameUtil.getPackageName(context);
                break;
            case "session_id":
                obj = activity.getSessionId(false);
                break;
            case "platform":
            case "server_name":
                obj = "android";
                break;
            case "network_status":
                // Stored as the Integer 1 or 0, not a boolean; connected gives 1.
                obj = activity.isNetworkConnected(false) ? 1 : 0;
                break;
            case "user_agent":
                obj = "";
                break;
            case "log_time":
            case "server_time":
                // A new formatter is built on each call, using the default locale and time zone,
                // with precision to the second.
                obj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                break;
            case "model":
                obj = activity.getDeviceModel();
                break;
            case "manufacturer":
                obj = activity.getDeviceManufacturer();
                break;
            case "os_version":
                obj = activity.getDeviceSystemVersion();
                break;
            case "provider":
                obj = activity.getProvidersName();
                break;
            case "network_type":
                obj = activity.getDeviceNetworkType();
                break;
            case "mac":
                obj = activity.getDeviceMacAddress();
                break;
            case "imei":
                obj = activity.getIMEI();
                break;
            case "serial_num":
                obj = activity.getSimSerialNumber();
                break;
            case "android_id":
                obj = activity.getAndroidID();
                break;
            case "idfa":
                obj = "";
                break;
            case "resolution":
                obj = activity.getScreenSize();
                break;
            case "total_mem":
            case "ram":
                obj = activity.getDeviceTotalMemorySize();
                break;
            case "available_mem":
                obj = activity.getDeviceAvailableMemorySize();
                break;
            case "total_space":
                obj = activity.getTotalInternalBlockSize();
                break;
            case "available_space":
                obj = activity.getAvailableInternalBlockSize();
                break;
            case "sdcard":
                obj = activity.isExistSDCard();
                break;
            case "total_sd_space":
                obj = activity.getTotalSDCardBlockSize();
                break;
            case "available_sd_space":
                obj = activity.getAvailableSDCardBlockSize();
                break;
            case "product_code":
                obj = "morning";
                break;
            case "product_version":
                obj = "cn";
                break;
            case "server_type":
                obj = "client";
                break;
            case "cur_channel_name":
                obj = activity.getChannelId();
                break;
            case "status":
                // Always the Integer 1, whatever the state.
                obj = 1;
                break;

            case "gamever":
                // The version code converted to a String, unlike version, which uses the version
                // name.
                obj = String.valueOf(DeviceUtil.getResVersionCode(context));
                break;
            case "user_type":
                // Read from the static field of SDKHelper at the time of the call.
                obj = SDKHelper.sdkUserType;
                break;
            case "chnuid":
                obj = activity.getChnuid();
                break;
            case "appid":
                obj = activity.getAppID();
                break;
            case "gn":
                obj = "zasn";
                break;
            default:
                // Also reached by keys that appear in the key arrays but have no case.
                obj = "";
                break;
        }
        return obj;
    }
}
