/*
 * Serializable account record: name, origin, status, wallet, platform, uuid and signature.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class UserInfo implements Serializable{
    public String username;
    public String signature;
    public String from;
    public String account_status;
    public String wallet;
    public String platform;
    public String uuid;
}
