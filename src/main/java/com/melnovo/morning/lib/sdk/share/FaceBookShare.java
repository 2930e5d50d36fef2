/*
 * Shares a local image or a link to Facebook through one ShareDialog held by a lazily created
 * singleton. initShareApp must run first, since it takes the Activity and builds the dialog that
 * registerCallBak and both share paths use. A successful share is passed on to
 * SDKHelper.onShareSuccess, while a cancelled or failed share is only logged.
 */
package com.melnovo.morning.lib.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.melnovo.morning.lib.sdk.SDKHelper;

import java.io.File;

public class FaceBookShare extends SharePlatform {
    Activity _activity;
    String Tag="FaceBookShare";
    private static FaceBookShare instance;
    ShareDialog shareDialog;
    public static FaceBookShare getInstance() {
        if (instance == null) {
            instance = new FaceBookShare();
        }
        return instance;
    }

    @Override
    public void initShareApp(Context context, String appId) {
        Log.i(Tag, "initFBShareApp");
        _activity= (Activity) context;
        shareDialog=new ShareDialog(_activity);
    }

    /**
     * Must follow initShareApp, because shareDialog is null until then; the CallbackManager then
     * routes the dialog's results to these handlers.
     */
    public void registerCallBak(CallbackManager callbackManager) {
        Log.i(Tag, "initFaceBookShare");
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i(Tag, "分享成功");
                SDKHelper.onShareSuccess();
            }

            @Override
            public void onCancel() {
                Log.i(Tag, "分享取消");
            }

            @Override
            public void onError(FacebookException e) {
                Log.i(Tag, "分享失败：" + e.toString());
            }
        });
    }

    @Override
    public void shareImgAndText(String friendDesc, String imgPath, String desc) {
        // A missing file only logs an error and returns, so no dialog opens.
        File imgFile=new File(imgPath);
        if (!imgFile.exists()) {
            Log.e(Tag, "Share IMG file no exists：" + imgPath);
            return;
        }

        Bitmap img = BitmapFactory.decodeFile(imgPath);
        // Only the decoded bitmap is shared; the friendDesc and desc text are not put into the
        // content.
        SharePhoto photo=new SharePhoto.Builder().setBitmap(img).build();
        SharePhotoContent content=new SharePhotoContent.Builder().addPhoto(photo).build();
        showShareDialog(content,ShareDialog.Mode.AUTOMATIC);
    }

    public void shareLinkContent(String friendDesc, String linkUrl) {
        // The friendDesc text becomes the quote shown with the link, and linkUrl is parsed into
        // the content URL.
        ShareContent shareContent=new ShareLinkContent.Builder().setQuote(friendDesc).setContentUrl(Uri.parse(linkUrl))
                        .build();
        showShareDialog(shareContent, ShareDialog.Mode.AUTOMATIC);
    }

    private void showShareDialog(ShareContent content, ShareDialog.Mode mode) {
        // When the dialog cannot show this content type, nothing happens and no callback fires.
        if (ShareDialog.canShow(content.getClass())) {
            shareDialog.show(content, mode);
        }
    }

    public void shareMedia() {

    }

    public void shareVedio() {

    }
}
