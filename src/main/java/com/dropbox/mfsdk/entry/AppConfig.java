/*
 * Holds the game's base configuration as public fields, including a server list and a nested
 * Notice, and is Serializable so the whole object can be written out or passed along as one value.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;
import java.util.ArrayList;

//游戏基础配置
public class AppConfig implements Serializable {
    public String app_id;
    public String app_logo;
    /**
     * Starts at 0, so a config that never sets it keeps 0; google_auth below works the same way.
     */
    public int facebook_auth = 0;
    public int google_auth = 0;
    public String assess_ctrl;
    public long cache_time;
    public String cs_ctrl;
    //游戏名称
    public String game_name;
    public ArrayList<String> servers;
    public String sandbox_version;
    public Notice notice;
    public String gamehub_show;
    public String gamehub_url;
    public String facebook_page;
    public String facebook_soical_login;
    public String customer;
    public String user_center;
    public String login_portal;
    public String min_level;
    public String theme;
    public String verify_mode;
    public String verify_version;
}
