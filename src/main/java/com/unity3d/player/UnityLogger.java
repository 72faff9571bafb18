/*
 * Every message goes out under the tag Player, at the priority given.
 */
package com.unity3d.player;

import android.util.Log;

/**
 * Writes the player's messages to Android's log.
 */
class UnityLogger {

    static void Log(int priority, String message) {
        Log.println(priority, "Player", message);
    }
}
