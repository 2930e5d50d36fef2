/*
 * Base class for share targets: set one up with an app id, then share an image with text.
 */
package com.melnovo.morning.lib.sdk.share;

import android.content.Context;

/**
 * 分享平台基类
 */
public abstract class SharePlatform {
    public abstract void initShareApp(Context context, String appId);

    public abstract void shareImgAndText(String friendDesc, String imgPath, String desc);
}
