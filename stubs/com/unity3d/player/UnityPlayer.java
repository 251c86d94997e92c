/*
 * Stand-in for Unity's player, an engine that is not rebuilt here: it holds the current activity and
 * logs each message a Unity script would receive under the tag "Unity", as "GameObject.method: message".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // This only logs; Unity's version delivers the message to the named GameObject's method.
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
