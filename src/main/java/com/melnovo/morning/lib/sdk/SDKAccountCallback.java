/*
 * A single callback that the SDK calls once an account logout succeeds.
 */
package com.melnovo.morning.lib.sdk;

/**
 * SDK账号登出回调
 */
public interface SDKAccountCallback {
    void onLogoutSuccess();
}
