// Stand-in for the Facebook share SDK (the share service is not rebuilt): the share dialog. It can show photo and link content, and a
// shown share answers the registered callback's onSuccess on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private FacebookCallback<Sharer.Result> callback;
    private int shareCount;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return SharePhotoContent.class.isAssignableFrom(contentType) || ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void show(ShareContent content, Mode mode) {
        final FacebookCallback<Sharer.Result> target = callback;
        if (target == null) {
            return;
        }
        final String postId = "post_" + (++shareCount);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onSuccess(new Sharer.Result(postId));
            }
        });
    }
}
