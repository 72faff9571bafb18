/*
 * Captures a query's total byte count and three arrays with one entry per pack, so the whole
 * result can be posted and handed over later in a single call.
 */
package com.unity3d.player;

/**
 * Gives one status query's result to its callback; run on the main thread.
 */
class AssetPackStatusQueryResult implements Runnable {

    AssetPackStatusQueryResult(
            IAssetPackManagerStatusQueryCallback callback,
            long totalBytes,
            String[] packNames,
            int[] statuses,
            int[] errorCodes) {

        this.callback = callback;
        this.totalBytes = totalBytes;
        this.packNames = packNames;
        this.statuses = statuses;
        this.errorCodes = errorCodes;
    }

    @Override
    public void run() {
        // The arrays go to the callback as given, with no copying or length check.
        callback.onStatusResult(totalBytes, packNames, statuses, errorCodes);
    }

    private IAssetPackManagerStatusQueryCallback callback;

    private long totalBytes;

    private String[] packNames;

    private int[] statuses;

    private int[] errorCodes;
}
