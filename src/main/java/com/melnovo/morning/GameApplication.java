/*
 * Starts the app process: logs that the Application was created, then hands the application
 * context to the SDK environment setup.
 */
package com.melnovo.morning;

import android.app.Application;
import android.util.Log;

import com.melnovo.morning.lib.sdk.SDKHelper;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Morning", " GameApplication.onCreate");

        SDKHelper.InitSDKEnv(getApplicationContext());
    }
}
