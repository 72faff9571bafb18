// Stand-in for the engine's player object, which is not rebuilt here: only invokeOnMainThread.
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

public class UnityPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void invokeOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
