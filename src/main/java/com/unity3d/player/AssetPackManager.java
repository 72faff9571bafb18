/*
 * Results reach the engine through the callback interfaces rather than return values, except for
 * getPackLocation and the listener token; the tests see callbacks only after the main looper runs.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * The asset-pack jobs that the engine calls; AssetPackManagerWrapper.createInstance gives the one
 * implementation.
 */
interface AssetPackManager {

    void downloadPacks(String[] packNames, IAssetPackManagerDownloadStatusCallback callback);

    void queryPackStatus(String[] packNames, IAssetPackManagerStatusQueryCallback callback);

    /**
     * The returned object serves only as a token to pass back to unregisterListener.
     */
    Object registerDownloadListener(IAssetPackManagerDownloadStatusCallback callback);

    void unregisterListener(Object listener);

    String getPackLocation(String name);

    void cancelDownloads(String[] packNames);

    void removePack(String name);

    void requestMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);
}
