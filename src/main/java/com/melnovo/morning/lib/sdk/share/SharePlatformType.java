/*
 * Integer codes for the share targets; the values run from 0 to 4 but are not in declaration
 * order, since WeChat friends is 2 and WeChat moments is 1.
 */
package com.melnovo.morning.lib.sdk.share;

public class SharePlatformType {

    /** 微博*/
    public static final int  PLATFORM_TYPE_WEIBO = 0;
    /** 微信好友*/
    public static final int  PLATFORM_TYPE_WX_SESSION = 2;
    /**微信朋友圈 */
    public static final int  PLATFORM_TYPE_WX_TIMELINE = 1;
    /** FACEBOOK*/
    public static final int  PLATFORM_TYPE_FACEBOOK = 3;
    /** LINE*/
    public static final int  PLATFORM_TYPE_LINE = 4;

}
