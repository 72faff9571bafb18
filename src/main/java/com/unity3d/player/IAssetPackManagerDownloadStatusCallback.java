/*
 * AssetPackStatusEvent calls it once per pack update, on the main thread.
 */
package com.unity3d.player;

/**
 * Handed in by the engine; hears one pack's state at a time.
 */
interface IAssetPackManagerDownloadStatusCallback {

    void onStatusUpdate(String packName, int status, long totalSize, long bytesDownloaded, int transferProgress, int errorCode);
}
