/*
 * Receives pack state updates from the Play manager and forwards each one, with its byte counts,
 * progress percentage and error code, to every callback in its set on the main thread. When a pack
 * reaches status 4, 5 or 0, its name is removed from the wrapper's pending set. If that empties
 * the set, the wrapper's shared listener is unregistered and the field is cleared, so the next
 * download registers a fresh listener. Each update holds this listener's monitor first and then
 * the wrapper's.
 */
package com.unity3d.player;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;

import java.util.HashSet;
import java.util.Set;

class AssetPackStateListener implements AssetPackStateUpdateListener {

    /**
     * The set starts with the creating callback; AssetPackFetchListener adds more callbacks to a
     * shared listener through getCallbacks.
     */
    public AssetPackStateListener(
            AssetPackManagerWrapper manager,
            UnityPlayer unityPlayer,
            IAssetPackManagerDownloadStatusCallback callback) {

        this.manager = manager;
        this.player = unityPlayer;
        callbacks = new HashSet<IAssetPackManagerDownloadStatusCallback>();
        callbacks.add(callback);
    }

    @Override
    public void onStateUpdate(AssetPackState state) {
        synchronized (this) {
            // When status() is 4, 5 or 0, the pack stops counting as pending.
            if (state.status() == 4 || state.status() == 5 || state.status() == 0) {
                synchronized (AssetPackManagerWrapper.getInstance()) {
                    AssetPackManagerWrapper.getPendingPacks(manager).remove(state.name());

                    if (AssetPackManagerWrapper.getPendingPacks(manager).isEmpty()) {
                        Object currentListener = AssetPackManagerWrapper.getListener(manager);

                        if (currentListener instanceof AssetPackStateListener) {
                            // This unregisters the wrapper's shared listener, which is not this
                            // object when this object came from registerDownloadListener.
                            AssetPackManagerWrapper.getPackManager(manager).unregisterListener((AssetPackStateListener)currentListener);
                        }

                        AssetPackManagerWrapper.setListener(manager, null);
                    }
                }
            }

            if (callbacks.size() != 0) {
                AssetPackStatusEvent event = new AssetPackStatusEvent(
                        (Set<IAssetPackManagerDownloadStatusCallback>)callbacks.clone(),
                        state.name(),
                        state.status(),
                        state.totalBytesToDownload(),
                        state.bytesDownloaded(),
                        state.transferProgressPercentage(),
                        state.errorCode());

                player.invokeOnMainThread(event);
            }
        }
    }

    static HashSet getCallbacks(AssetPackStateListener listener) {
        return listener.callbacks;
    }

    private HashSet callbacks;

    private UnityPlayer player;

    final AssetPackManagerWrapper manager;
}
