// Stand-in for Unity's UnityPlayer (the Unity engine is not part of this build): the view the game
// draws in, and the message channel from Java to the game's scripts, which here logs and prints.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        String line = "UnitySendMessage " + gameObject + "." + method + "(" + arg + ")";
        Log.i("Unity", line);
        System.out.println(line);
    }
}
