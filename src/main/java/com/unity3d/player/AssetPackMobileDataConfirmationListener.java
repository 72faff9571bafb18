/*
 * Receives the confirmation task's Integer result and turns it into a boolean that is true only
 * for Activity.RESULT_OK. It then passes the callback through UnityPlayer.invokeOnMainThread
 * instead of calling it here.
 */
package com.unity3d.player;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Hands the user's answer to the mobile-data question to the callback on the main thread.
 */
class AssetPackMobileDataConfirmationListener implements OnSuccessListener<Integer> {

    AssetPackMobileDataConfirmationListener(
            UnityPlayer unityPlayer,
            IAssetPackManagerMobileDataConfirmationCallback callback) {

        player = unityPlayer;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Integer result) {
        // Any other code, such as RESULT_CANCELED, gives false.
        boolean accepted = result == Activity.RESULT_OK;

        player.invokeOnMainThread(() -> callback.onMobileDataConfirmationResult(accepted));
    }

    private UnityPlayer player;

    private IAssetPackManagerMobileDataConfirmationCallback callback;
}
