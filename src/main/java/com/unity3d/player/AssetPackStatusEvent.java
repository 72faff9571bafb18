/*
 * Captures one update's fields when it is built, then replays them unchanged to each callback, in
 * the set's iteration order, when it is run on the main thread.
 */
package com.unity3d.player;

import java.util.Set;

/**
 * Gives one pack's state to every callback of the set; run on the main thread.
 */
class AssetPackStatusEvent implements Runnable {

    AssetPackStatusEvent(
            Set<IAssetPackManagerDownloadStatusCallback> callbacks,
            String packName,
            int status,
            long totalSize,
            long bytesDownloaded,
            int transferProgress,
            int errorCode) {

        // The caller's set is stored itself rather than copied, so run() reaches the callbacks the
        // set holds when it runs, not when it was built.
        this.callbacks = callbacks;
        this.packName = packName;
        this.status = status;
        this.totalSize = totalSize;
        this.bytesDownloaded = bytesDownloaded;
        this.transferProgress = transferProgress;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        for (IAssetPackManagerDownloadStatusCallback callback : callbacks) {
            callback.onStatusUpdate(packName, status, totalSize, bytesDownloaded, transferProgress, errorCode);
        }
    }

    private Set<IAssetPackManagerDownloadStatusCallback> callbacks;

    private String packName;

    private int status;

    private long totalSize;

    private long bytesDownloaded;

    private int transferProgress;

    private int errorCode;
}
