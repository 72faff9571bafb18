/*
 * Turns one getPackStates() result into a single AssetPackStatusQueryResult, delivered on the main
 * thread. On success it reports each returned state's name, status and error code, together with
 * the request's total byte count. On failure it looks for a requested name inside the exception
 * message. The first name found is reported alone; when no name is found, every requested name is
 * reported with status 0 and the error code taken from the exception.
 */
package com.unity3d.player;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.Map;

class AssetPackStatusQueryListener implements OnCompleteListener {

    public AssetPackStatusQueryListener(
            UnityPlayer unityPlayer,
            IAssetPackManagerStatusQueryCallback callback,
            String[] packNames) {

        player = unityPlayer;
        this.callback = callback;
        this.packNames = packNames;
    }

    @Override
    public void onComplete(Task task) {
        // With no callback there is nobody to tell, so the result is dropped before the task is
        // read.
        if (callback == null) {
            return;
        }

        AssetPackStates result;

        try {
            result = (AssetPackStates)task.getResult();
        }
        catch (RuntimeExecutionException exception) {
            String exceptionMessage = exception.getMessage();

            // Names are tested in request order by substring, and the first hit ends the search.
            // For example, with a request of {"x", "xy"} and a message containing "xy", "x" is the
            // name reported.
            for (String packName : packNames) {
                if (exceptionMessage.contains(packName)) {
                    // Report the error only for the pack named in the message
                    player.invokeOnMainThread(
                            new AssetPackStatusQueryResult(
                                    callback,
                                    0,
                                    new String[]{packName},
                                    new int[]{0},
                                    new int[]{AssetPackManagerWrapper.getErrorCode(exception)}));

                    return;
                }
            }

            // If no name matches, every requested pack gets status 0 and the same error code. 0 is
            // passed where the success path passes totalBytes().
            int[] emptyPackStatuses = new int[packNames.length];
            int[] errorCodes = new int[packNames.length];

            for (int i = 0; i < packNames.length; i++) {
                emptyPackStatuses[i] = 0;
                errorCodes[i] = AssetPackManagerWrapper.getErrorCode(exception);
            }

            player.invokeOnMainThread(
                    new AssetPackStatusQueryResult(
                            callback,
                            0,
                            packNames,
                            emptyPackStatuses,
                            errorCodes));

            return;
        }

        Map<String, AssetPackState> packs = result.packStates();

        // The arrays are sized from the map so that index stays within bounds while the values are
        // walked.
        int packCount = packs.size();
        // This local array hides the field. The names reported are those in the result, in the
        // map's iteration order, not the requested ones.
        String[] packNames = new String[packCount];
        int[] packStatuses = new int[packCount];
        int[] packErrorCodes = new int[packCount];

        int index = 0;

        for (AssetPackState state : packs.values()) {
            packNames[index] = state.name();
            packStatuses[index] = state.status();
            packErrorCodes[index] = state.errorCode();
            index++;
        }

        player.invokeOnMainThread(
                new AssetPackStatusQueryResult(
                        callback,
                        result.totalBytes(),
                        packNames,
                        packStatuses,
                        packErrorCodes));
    }

    private String[] packNames;

    private UnityPlayer player;

    private IAssetPackManagerStatusQueryCallback callback;
}
