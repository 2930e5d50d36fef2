package com.dropbox.mfsdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

/**
 * The SDK's shared state and helpers.
 */
public class MF {
    /**
     * The shared progress dialog the response listeners show and dismiss; null while none is set.
     */
    public static Dialog mProgressDialog;

    public interface OnSkuPriceInfoCallback {
        void onSuccess(Map<String, String> map);

        void onField(Throwable throwable);
    }

    /**
     * Opens the package's store page: the store app's link first, the web page of the same
     * listing when no app takes it.
     */
    public static void evaluateByStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
