/*
 * Passes back the login result as a Bundle, plus a view status to show.
 */
package com.melnovo.morning.lib.sdk;

import android.os.Bundle;

/**
 * SDK登录回调
 */
public interface SDKLoginCallback {
    void onLoginResult(Bundle bundle);

    void onShowView(String viewStatus);
}
