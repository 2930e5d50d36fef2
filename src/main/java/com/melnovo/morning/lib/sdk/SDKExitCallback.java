/*
 * Two callbacks: one shows the game's exit tips and one exits.
 */
package com.melnovo.morning.lib.sdk;

/**
 * SDK退出回调
 */
public interface SDKExitCallback {
    void onShowGameExitTips();

    void onExitApplication();
}
