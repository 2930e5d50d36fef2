/*
 * Explains a permission request in a dialog before asking Android, and routes Android's answer
 * back to the caller's OnPermissionResult by request code. Confirming stores the callback in
 * pendingResults and starts the system request, while cancelling reports denied at once. The
 * activity must forward its onRequestPermissionsResult here, where the stored callback is looked
 * up, removed and called.
 */
package com.melnovo.morning.lib.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限申请：先用对话框说明，再向系统申请
 */
public class PermisstionUtil {
    /**
     * Permissions asked for together; checkSelfPermission needs every one in a group.
     */
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    /** Requests sent to Android and waiting for its answer, by request code. */
    private static final SparseArray<OnPermissionResult> pendingResults = new SparseArray<OnPermissionResult>();

    public interface OnPermissionResult {
        void granted(int requestCode);

        void denied(int requestCode);
    }

    /**
     * Returns false at the first permission not granted; an empty array counts as granted.
     */
    public static boolean checkSelfPermission(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissionsWithDialog(final Activity activity, final String[] permissions, final int requestCode,
                                                    String message, final OnPermissionResult result) {
        // Dialogs must be built on the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(GameUtil.getText("ol_tishi"));
                builder.setMessage(message);
                builder.setPositiveButton(GameUtil.getText("ol_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored only on confirm, just before the request, so a cancelled dialog
                        // leaves nothing pending; a repeated request code replaces the earlier
                        // callback.
                        pendingResults.put(requestCode, result);
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                });
                builder.setNegativeButton(GameUtil.getText("ol_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.denied(requestCode);
                    }
                });
                // Back and outside taps cannot close it, so one of the two buttons must be chosen.
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    /**
     * Android's answer to a request made here: granted when every permission was granted, else
     * denied. Answers to other requests are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionResult result = pendingResults.get(requestCode);
        if (result == null) {
            return;
        }
        // Removed before the callback runs, so a callback that asks again with the same code can
        // register anew.
        pendingResults.remove(requestCode);
        // An empty result, which Android gives when the request is interrupted, counts as denied.
        boolean allGranted = grantResults.length > 0;
        for (int grant : grantResults) {
            // &= stays false once any entry is denied: {GRANTED, DENIED} gives denied.
            allGranted &= grant == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            result.granted(requestCode);
        } else {
            result.denied(requestCode);
        }
    }
}
