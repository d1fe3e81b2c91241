/*
 * Stand-in for the Unity engine's UnityPlayer, which can't be had here. The game is not run: each
 * message meant for it is written to the log, so a run or a test sees what reached the game.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
