/*
 * Serializable login result with token, account, location, time and signature.
 */
package com.dropbox.mfsdk.entry;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    public String token;
    public String username;
    public String from;
    /**
     * new is a Java keyword, so the field is new_ and fastjson maps the JSON key new onto it.
     */
    @JSONField(name = "new")
    public int new_;
    public String ip;
    public String country_code;
    public String country_name;
    public String time;
    public String signature;
    public String app_id;
}
