/*
 * Keeps a device id in three places: a private SharedPreferences entry and two files written
 * through FileUtils. When all three hold a value, the preference copy is returned without
 * comparing them. Otherwise a fresh id is built from an MD5 hex of the IMEI or build info, then
 * '*', five random letters and a millisecond timestamp. Stored copies are checked against the
 * fresh id by the part before '*', and the empty stores are then filled. reportDeviceId is
 * synchronized so concurrent callers do not interleave those reads and writes.
 */
package com.melnovo.morning.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 工具类，生成存储唯一标识
 */
public class Installation {

    private static final String INSTALLATION = ".morning_public_config/INSTALLATION";
    private static final String INSTALLATION2 = ".shujuhui_morning_public_sdk/INSTALLATION.ini";
    private static final String INSTALLATIONSp = "INSTALLATION";
    private static final String INSTALL_DIR = ".morning_public_config";

    private static final String INSTALL_DIR_2 = ".shujuhui_morning_public_sdk";

    public synchronized static String reportDeviceId(Context context) {
        FileUtils fileUtil = new FileUtils();
        // 从preference里读取安装信息
        SharedPreferences sharedPreferences = context.getSharedPreferences(INSTALLATIONSp, Context.MODE_PRIVATE);
        String info_sharedPreferences = sharedPreferences.getString("install_info", "");
        // 从文件里读取安装信息
        String info_file_filecenter = readInstallationFile(INSTALLATION);
        String info_sdk = readInstallationFile(INSTALLATION2);

        if (TextUtils.isEmpty(info_sharedPreferences) || TextUtils.isEmpty(info_file_filecenter)
                || TextUtils.isEmpty(info_sdk)) {

            //检查sharedPreferences里储存的原来的设备号包含的imei信息是否和现在一致，一致则沿用原来的设备号，不一致则使用新设备号
            String fullID = getCustomDeviceId(context);
            // Header is the hash part before '*', which is used to tell whether a stored id came
            // from the same device identifier.
            String imei_header = fullID.substring(0, fullID.indexOf("*"));

            // Copies are checked in order: preferences, first file, second file. A copy whose
            // prefix equals the fresh header is adopted, so the last matching copy wins. A
            // mismatching copy is returned at once, and no empty store is filled in that case.
            if (!TextUtils.isEmpty(info_sharedPreferences) && info_sharedPreferences.length() > imei_header.length()) {
                if (imei_header.equals(info_sharedPreferences.substring(0, fullID.indexOf("*")))) {
                    fullID = info_sharedPreferences;
                } else {
                    return info_sharedPreferences;
                }
            }

            if (!TextUtils.isEmpty(info_file_filecenter) && info_file_filecenter.length() > imei_header.length()) {
                if (imei_header.equals(info_file_filecenter.substring(0, fullID.indexOf("*")))) {
                    fullID = info_file_filecenter;
                } else {
                    return info_file_filecenter;
                }
            }

            if (!TextUtils.isEmpty(info_sdk) && info_sdk.length() > imei_header.length()) {
                if (imei_header.equals(info_sdk.substring(0, fullID.indexOf("*")))) {
                    fullID = info_sdk;
                } else {

                    return info_sdk;
                }
            }

            // Only stores that were empty are written, each with the resulting fullID, which is
            // either adopted or freshly built.
            if (TextUtils.isEmpty(info_sharedPreferences)) {        // SharedPreferences
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("install_info", fullID);
                editor.commit();
            }

            if (TextUtils.isEmpty(info_file_filecenter)) {     // file
                // The directory is created through FileUtils before the file is written.
                if (!fileUtil.isFileExist(INSTALL_DIR)) {
                    fileUtil.creatSDDir(INSTALL_DIR);
                }
                writeInstallationFile(context, INSTALLATION, fullID);
            }

            if (TextUtils.isEmpty(info_sdk)) {
                if (!fileUtil.isFileExist(INSTALL_DIR_2)) {
                    fileUtil.creatSDDir(INSTALL_DIR_2);
                }
                writeInstallationFile(context, INSTALLATION2, fullID);
            }


            return fullID;
        }

        return info_sharedPreferences;
    }


    /**
     * Any exception while reading counts as no stored id and yields "".
     */
    private static String readInstallationFile(String fileName) {
        String install_info = "";
        try {
            // 读取
            FileUtils fileUtil = new FileUtils();
            install_info = fileUtil.readSDFile(fileName);
        } catch (Exception e) {
            install_info = "";
        }
        return install_info;
    }

    private static String getCustomDeviceId(Context context) {
        String imei = DeviceUtil.getIMEI(context);
        // Falls back to DeviceUtil.getBuildInfo when no IMEI is available.
        if(imei == null || TextUtils.isEmpty(imei)){
            imei = DeviceUtil.getBuildInfo();
        }

        String id = DeviceUtil.getMD5Hex(TextUtils.isEmpty(imei) ? "" : imei);
        long timestamp = System.currentTimeMillis();
        String str = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder randomStr = new StringBuilder();
        // Five letters a–z chosen with Math.random, giving ids shaped like "<hash>*qhzke" followed
        // by the millisecond count.
        for (int k = 0; k < 5; k++) {
            char ch = str.charAt((int) (Math.random() * str.length()));
            randomStr.append(ch);
        }
        return id + "*" + randomStr + timestamp;
    }

    private static void writeInstallationFile(Context context, String filename, String info) {
        FileUtils fileUtil = new FileUtils();
        fileUtil.write2SDFromString(filename, info);
    }
}
