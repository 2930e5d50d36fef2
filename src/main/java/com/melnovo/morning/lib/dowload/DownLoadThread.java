/*
 * Downloads an update package over HTTP on a background thread, saves it to a file, shows progress
 * in both a progress dialog and a custom notification, then passes the file to the system package
 * installer. The constructor builds and shows the dialog and the notification at 0%. Then run()
 * streams the response body and posts updateProgressBar to the UI thread each time the whole
 * percentage changes. When the stream ends, downloadCompleted stores version data, notifies
 * Unity3D, logs the result and calls startInstallApk, which may first send the user to the
 * unknown-sources settings screen. Failures go through updateProgressBar(-1), which dismisses the
 * dialog and sets it to null so later updates are ignored.
 */
package com.melnovo.morning.lib.dowload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.melnovo.morning.MainGameActivity;
import com.melnovo.morning.lib.bigdata.DataRecordDrainModel;
import com.melnovo.morning.lib.utils.DeviceUtil;
import com.melnovo.morning.lib.utils.GameLog;
import com.melnovo.morning.lib.utils.GameUtil;
import com.melnovo.morning.lib.utils.SharedPrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadThread extends Thread {
    /**
     * run() returns at once when this is empty or null, so no request is made and no log is sent.
     */
    private String downLoadUrl = "";
    private String apkName = "";

    private String jsonData = "";
    private Activity mainActivity = null;

    public static final int DownloadNotificationTag = 0;        //通知的ID
    public static final int DownloadNotificationVeiwTag = 200;  //UI的ID

    private ProgressDialog progressDialog;
    private Notification apkNotify;
    private NotificationManager notifyMgr;

    /**
     * Start time in milliseconds, taken in the constructor; the "download_update" logs report now
     * minus this as the elapsed duration.
     */
    private long nStartTime = 0;
    /**
     * Content length from the response, or -1 when the server sends none; it is passed to every
     * update log.
     */
    private int nDownLenght = 0;
    /**
     * Bytes written so far; failure logs report it as the amount received before the error.
     */
    private int nNowDownLenght = 0;
    private String downloadJsonData="";
    /**
     * Creates and shows a dialog, so it belongs on the UI thread; the transfer itself begins only
     * when start() is called.
     */
    public DownLoadThread(Activity mainActivity, String downLoadUrl, String apkName,String jsonData,String downloadJsonData) {
        this.mainActivity = mainActivity;
        this.downLoadUrl = downLoadUrl;
        this.apkName = apkName;
        this.jsonData = jsonData;
		this.downloadJsonData = downloadJsonData;

        nStartTime = System.currentTimeMillis();

        // 初始化
        if (notifyMgr == null) {
            notifyMgr = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            apkNotify = new Notification(GameUtil.getResourcesId("drawable",
                    "app_icon"), GameUtil.getText("sb_updating"),
                    System.currentTimeMillis());
            apkNotify.contentView = new RemoteViews(mainActivity.getPackageName(), GameUtil.getResourcesId("layout",
                    "sb_notification"));
            // Until download completion replaces it, tapping the notification reopens the activity
            // with its launching intent.
            apkNotify.contentIntent = PendingIntent.getActivity(
                    mainActivity, 0, mainActivity.getIntent(), 0);
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mainActivity);
        }

        apkNotify.contentView.setImageViewResource(GameUtil.getResourcesId("id", "imageView"),
                GameUtil.getResourcesId("drawable", "app_icon"));
        apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"),
                GameUtil.getText("sb_updateto") + "0%");
        apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, 0, false);
        // Every notify in this class uses the same ID, so each call replaces the previous
        // notification instead of adding a new one.
        notifyMgr.notify(DownloadNotificationTag, apkNotify);

        progressDialog.setTitle(GameUtil.getText("sb_updateto"));
        progressDialog.setMessage(GameUtil.getText("sb_pleasewait"));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The user cannot close the dialog; only an error (dismiss) or reaching 100% (cancel)
        // removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void run() {
        if (downLoadUrl == "" || downLoadUrl == null) {
            return;
        }

        HttpURLConnection conn = null;
        try {
            URL url = new URL(downLoadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // 获取服务器端响应码
            conn.connect();
            // Only a 200 response leads to the download; any other code takes the else branch
            // below.
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                int fileLength = conn.getContentLength();
				nDownLenght = fileLength;
				// Both start events are logged with status 0 and zero counters, before any byte is
				// read.
				DataRecordDrainModel.SentFullUpdateLog("update_logic",mainActivity,
						jsonData,nDownLenght, 0,0,0 ,0);
				DataRecordDrainModel.SentFullUpdateLog("download_update_start",mainActivity,
						jsonData,nDownLenght, 0,0,0 ,0);
				if (inputStream != null) {
					File downLoadFile = getApkFile(mainActivity, apkName);
					FileOutputStream fos = new FileOutputStream(downLoadFile);
					int lastPercent = 0;

					byte[] buffer = new byte[1024*16];
					int ch = 0;
					nNowDownLenght = 0;
					while ((ch = inputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, ch);
						nNowDownLenght = nNowDownLenght + ch;
						// For example, 1,000,000 of 2,000,000 bytes gives 0.5 * 100 = 50. Updates
						// are posted only when the whole number changes, so at most about a
						// hundred UI posts are made whatever the file size.
						int percent = (int) (((float)nNowDownLenght / fileLength) * 100);
						// Without a content length (-1) there is no percentage until the end.
						if (fileLength > 0 && lastPercent != percent) {
							lastPercent = percent;
							updateProgressBar(percent);
						}
					}
					fos.flush();
					fos.close();
					inputStream.close();
					// When the length is known, the last chunk brings the percentage to 100 inside
					// the loop; this call handles the unknown-length case.
					if (fileLength <= 0) {
						updateProgressBar(100);
					}

					// 断开网络连接
					if (conn != null) {
						conn.disconnect();
					}

					// This is posted to the UI thread after the 100% update, so the dialog is
					// cancelled and the notification points at the installer before installation
					// starts.
					downloadCompleted();
				}
			} else {
				Log.i("DownLoadThread", "网络错误：" + responseCode);

				// Status 2 marks a failure; the byte counters are still 0 here, because no body
				// was read.
				DataRecordDrainModel.SentFullUpdateLog("download_update",MainGameActivity.mainActivity,
						downloadJsonData,nDownLenght, 2,nNowDownLenght,nNowDownLenght ,System.currentTimeMillis()-nStartTime);
				updateProgressBar(-1);

			}
        } catch (Exception e) {
			// Failures send the exception text under "msg" to the same Unity3D handler that the
			// success path calls with a null bundle.
			Bundle msgBundle = new Bundle();
			msgBundle.putString("msg", e.toString());
			GameUtil.sendMessageToUnity3D("HandleSendRequestAfterDownload", msgBundle);

			DataRecordDrainModel.SentFullUpdateLog("download_update",MainGameActivity.mainActivity,
					downloadJsonData,nDownLenght, 2,nNowDownLenght,nNowDownLenght ,System.currentTimeMillis()-nStartTime);

            e.printStackTrace();
            updateProgressBar(-1);
        }
    }

    /**
     * Runs on the UI thread. Any value of -1 or less is an error, values from 0 to 99 are
     * progress, and 100 or more is completion.
     */
    void updateProgressBar(final int progress) {
        mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // After an error the dialog is set to null, so any update that arrives later is
                // dropped here.
                if (progressDialog == null) {
                    System.out.println("progressDialog is null");
                    return;
                }

                if (progress <= -1) {
                    apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"),
                            GameUtil.getText("sb_downloaderror"));
                    apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, -1, false);
                    notifyMgr.notify(DownloadNotificationTag, apkNotify);

                    progressDialog.setMessage(GameUtil.getText("sb_downloaderror") + "\n" + GameUtil.getText("sb_checknet"));
                    progressDialog.dismiss();
                    // Clearing the field makes the null check above stop all later updates.
                    progressDialog = null;
                    return;
                }

                progressDialog.setProgress(progress);
                apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"),
                        GameUtil.getText("sb_updating") + progress + "%");
                apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, progress, false);
                notifyMgr.notify(DownloadNotificationTag, apkNotify);
                // On completion, the notification is rebuilt so that tapping it opens the package
                // installer for the downloaded file.
                if (progress >= 100) {
                    //下载完成
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        //这里第二个参数为 --》在manifest中provider的authorities值
                        GameLog.logInfo("Step.2.5 整包更新 -- 路径" + mainActivity.getPackageName() + ".fileProvider");
                        Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileProvider",
                                getApkFile(mainActivity, apkName));
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(getApkFile(mainActivity, apkName)), "application/vnd.android.package-archive");
                    }
                    // Replaces the intent that reopened the activity; from now on, tapping the
                    // notification starts the install.
                    apkNotify.contentIntent = PendingIntent.getActivity(mainActivity, 0, intent, 0);


                    apkNotify.contentView.setTextViewText(GameUtil.getResourcesId("id", "text"),
                            GameUtil.getText("sb_updating") + progress + "%" + "\n" + GameUtil.getText("sb_downloaddone"));
                    apkNotify.contentView.setProgressBar(GameUtil.getResourcesId("id", "progress_horizontal"), 100, progress, false);
                    // The notification removes itself once the user taps it.
                    apkNotify.flags |= Notification.FLAG_AUTO_CANCEL;
                    notifyMgr.notify(DownloadNotificationTag, apkNotify);

                    // cancel() closes the dialog but keeps the field set, so any later progress
                    // calls still reach it.
                    progressDialog.cancel();
                }
            }

        });
    }

    /**
     * Posted to the UI thread because startInstallApk launches activities.
     */
    void downloadCompleted() {
        mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // 保存资源版本号
                    int resVersionCode = DeviceUtil.getResVersionCode(MainGameActivity.mainActivity);
                    SharedPrefsUtil.setInt(MainGameActivity.mainActivity,"datarecord_currentversion",resVersionCode);
                    SharedPrefsUtil.setString(MainGameActivity.mainActivity,"datarecord_updatetype","fullPackage");
                    GameUtil.sendMessageToUnity3D("HandleSendRequestAfterDownload", null);
					DataRecordDrainModel.SentFullUpdateLog("download_update",MainGameActivity.mainActivity,
							downloadJsonData,nDownLenght, 1,nDownLenght,nDownLenght ,System.currentTimeMillis()-nStartTime);

					GameLog.logInfo("Step.3 整包更新 -- 下载成功");
                } catch (Exception e) {
                    GameLog.logWarning("整包下载完成，数据统计出现异常");
                    e.printStackTrace();
                }

                // 开始安装
                startInstallApk(mainActivity, apkName);
            }

        });
    }

    /**
     * Installs immediately when the target SDK or the system is below API 26, or when the app may
     * already request installs. Otherwise it opens the unknown-sources settings page for this
     * package with request code 10001; the result returns to the activity, and nothing here
     * retries the install. For example, target 30 on API 28 without the permission opens the
     * settings page.
     */
    public static void startInstallApk(Activity mainActivity, String apkName) {
        int targetSdkVersion = DeviceUtil.getTargetSdkVersion(mainActivity);
        int curSystemVersion = Build.VERSION.SDK_INT;
        GameLog.logInfo("安装权限 targetSdkVersion = " + targetSdkVersion + "; curSystemVersion: " + curSystemVersion);

        //上报权限状态
        DataRecordDrainModel.reportInstallApk(mainActivity);

        // canRequestPackageInstalls exists only from API 26, so these two checks keep it from
        // being called on older systems.
        if (targetSdkVersion < Build.VERSION_CODES.O) {
            noInstallApk(mainActivity, apkName);
            return;
        } else {
            //targetSdkVersion >= 26，并且系统小于26
            if (curSystemVersion < Build.VERSION_CODES.O) {
                noInstallApk(mainActivity, apkName);
                return;
            }
        }

        //判断是否有这个权限
        boolean hasInstallPermission = mainActivity.getPackageManager().canRequestPackageInstalls();

        if (hasInstallPermission) {
            noInstallApk(mainActivity, apkName);
        } else {
            //打开未知来源界面，让用户手动设置允许
            Uri packageUri = Uri.parse("package:" + mainActivity.getPackageName());
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            mainActivity.startActivityForResult(permissionIntent, 10001);
        }
    }

    /**
     * Starts the package installer for the file from getApkFile, in a new task so it runs apart
     * from the game's activity stack.
     */
    private static void noInstallApk(Activity mainActivity, String apkName) {
        String applicationId = mainActivity.getPackageName();
        File file = getApkFile(mainActivity, apkName);
        GameLog.logInfo("开始安装apk： " + file.getParent() + "; applicationId: " + applicationId +
                " apkName = " + apkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri apkuri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            //这里第二个参数为 --》在manifest中provider的authorities值
            apkuri = FileProvider.getUriForFile(mainActivity, applicationId + ".fileProvider", file);
            // The file is in the app's private storage, so the installer can read it only through
            // this temporary grant on the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkuri = Uri.fromFile(file);
        }

        intent.setDataAndType(apkuri, "application/vnd.android.package-archive");
        mainActivity.startActivity(intent);
    }

    /**
     * The update package: in the app's own files from Android 7 on, where no other app can replace
     * it before the install and the installer reads it through the FileProvider; in shared storage
     * before, where the installer takes only file URIs.
     */
    private static File getApkFile(Context context, String apkName) {
        return new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getFilesDir()
                : Environment.getExternalStorageDirectory(), apkName);
    }
}
