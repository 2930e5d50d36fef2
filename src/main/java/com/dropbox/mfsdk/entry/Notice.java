/*
 * Serializable notice held in AppConfig.notice: text, link, force and show flags.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class Notice implements Serializable {
    public String content;
    public String force;
    public String href;
    public int show;
}
