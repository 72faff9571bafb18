/*
 * The three arrays are parallel, with one entry per pack reported.
 */
package com.unity3d.player;

/**
 * Handed in by the engine; hears the result of one status query.
 */
interface IAssetPackManagerStatusQueryCallback {

    void onStatusResult(long totalBytes, String[] packNames, int[] statuses, int[] errorCodes);
}
