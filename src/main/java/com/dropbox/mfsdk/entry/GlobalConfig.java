/*
 * Process-wide settings kept in static fields, so every reader sees the last value written and
 * nothing resets them except another assignment.
 */
package com.dropbox.mfsdk.entry;

public class GlobalConfig {
    public static String content = "";
    public static String href = "";
    public static String force = "";
    public static String moneyCode = "USD";
    public static String csCtrl = "0";
    public static String gamehubShow = "0";
    public static String assessCtrl = "0";
    public static String theme = "";

    /**
     * Joins every field into one comma-separated label:value line; with the defaults it reads
     * mContent:,mHref:,mForce:,moneyCode:USD,cs_ctrl:0,gamehub_show:0,assess_ctrl:0,theme:
     */
    public static String describe() {
        return "mContent:" + content
                + ",mHref:" + href
                + ",mForce:" + force
                + ",moneyCode:" + moneyCode
                + ",cs_ctrl:" + csCtrl
                + ",gamehub_show:" + gamehubShow
                + ",assess_ctrl:" + assessCtrl
                + ",theme:"+theme;
    }
}
