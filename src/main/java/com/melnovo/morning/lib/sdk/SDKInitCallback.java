/*
 * Reports SDK setup as a success with a flag, or as a failure with a message.
 */
package com.melnovo.morning.lib.sdk;

/**
 * SDK初始化回调
 */
public interface SDKInitCallback {
    void onInitSuccess(boolean realSuccess);

    void onInitFailed(String msg);
}
