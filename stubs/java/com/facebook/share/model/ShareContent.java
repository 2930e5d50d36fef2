// Stand-in for the Facebook share SDK (the share service is not rebuilt): content to share.
package com.facebook.share.model;

public abstract class ShareContent {
}
