/*
 * Handles the result of the getPackStates() request that downloadPacks starts. Packs whose state
 * has a nonzero error code or status 4, 5 or 0 are reported to the callback at once on the main
 * thread. The remaining packs are added to the wrapper's pending set and passed to fetch(). Their
 * progress then arrives through the one AssetPackStateListener that the wrapper shares, which is
 * created when none exists or otherwise gets this callback added. When the request fails for
 * several names, each name is queried again with its own listener, so each failure can be reported
 * per pack.
 */
package com.unity3d.player;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.Collections;
import java.util.Map;
import java.util.Vector;

class AssetPackFetchListener implements OnCompleteListener {

    /**
     * packNames is read only when the request fails, to name the packs to report or retry; the
     * success path uses the names inside the returned states.
     */
    public AssetPackFetchListener(
            UnityPlayer unityPlayer,
            IAssetPackManagerDownloadStatusCallback callback,
            String[] packNames) {

        player = unityPlayer;
        this.callback = callback;
        this.packNames = packNames;
    }

    @Override
    public void onComplete(Task task) {
        AssetPackStates result;

        try {
            result = (AssetPackStates)task.getResult();
        }
        catch (RuntimeExecutionException exception) {
            // With one name the failure can only belong to that pack, so it is reported with
            // status 0, no bytes and the first AssetPackException code in the cause chain, or -100
            // when there is none.
            if (packNames.length == 1) {
                sendStatus(
                        packNames[0],
                        0,
                        AssetPackManagerWrapper.getErrorCode(exception),
                        0);

                return;
            }
            else {
                // Retry each pack on its own so the failing one can be told apart
                AssetPackManagerWrapper manager = AssetPackManagerWrapper.getInstance();

                for (String packName : packNames) {
                    // Each retry gets a one-name array, so if it fails again it takes the
                    // single-name branch above instead of splitting again.
                    AssetPackManagerWrapper.getPackManager(manager).getPackStates(Collections.singletonList(packName)).addOnCompleteListener(
                            new AssetPackFetchListener(
                                    AssetPackManagerWrapper.getPlayer(manager),
                                    callback,
                                    new String[]{packName}));
                }

                return;
            }
        }

        Map<String, AssetPackState> packs = result.packStates();

        // An empty map leaves nothing to report or fetch, so the callback hears nothing at all.
        if (packs.size() == 0) {
            return;
        }

        Vector<String> pendingPacks = new Vector<String>();

        for (AssetPackState state : packs.values()) {
            // A pack is waited on only when errorCode() is 0 and status() is not 4, 5 or 0. Those
            // status() values match the ones AssetPackStateListener treats as done, so such packs
            // are reported now.
            if (state.errorCode() == 0
                    && state.status() != 4
                    && state.status() != 5
                    && state.status() != 0) {

                pendingPacks.add(state.name());
            }
            else {
                sendStatus(
                        state.name(),
                        state.status(),
                        state.errorCode(),
                        result.totalBytes());
            }
        }

        if (pendingPacks.size() > 0) {
            AssetPackManagerWrapper manager = AssetPackManagerWrapper.getInstance();

            // This is the same object as manager. Holding its monitor orders this block against
            // onStateUpdate, which clears the listener field once the pending set empties.
            synchronized (AssetPackManagerWrapper.getInstance()) {
                Object currentListener = AssetPackManagerWrapper.getListener(manager);

                // A null field means no shared listener is registered with the Play manager, so
                // one is created, registered and stored for later downloads to reuse.
                if (currentListener == null) {
                    AssetPackStateListener listener = new AssetPackStateListener(
                            manager,
                            player,
                            callback);

                    AssetPackManagerWrapper.getPackManager(manager).registerListener(listener);
                    AssetPackManagerWrapper.setListener(manager, listener);
                }
                else {
                    AssetPackStateListener listener = (AssetPackStateListener)currentListener;

                    // The callbacks set is guarded by the listener's own monitor, which
                    // onStateUpdate holds while it copies the set.
                    synchronized (listener) {
                        AssetPackStateListener.getCallbacks(listener).add(callback);
                    }
                }

                // Names are recorded and passed to fetch() under the wrapper lock. onStateUpdate
                // removes names under the same lock, so it sees them only after both steps.
                AssetPackManagerWrapper.getPendingPacks(manager).addAll(pendingPacks);

                AssetPackManagerWrapper.getPackManager(manager).fetch(pendingPacks);
            }
        }
    }

    /**
     * Only status 4 keeps the second byte figure; for example, with totalBytes() 5000, status 4
     * passes 5000 twice and status 5 passes 5000 and then 0. Progress is always sent as 0.
     */
    private void sendStatus(String packName, int status, int errorCode, long bytesDownloaded) {
        long reportedBytes = bytesDownloaded;

        if (status != 4) {
            reportedBytes = 0;
        }

        player.invokeOnMainThread(
                new AssetPackStatusEvent(
                        Collections.singleton(callback),
                        packName,
                        status,
                        bytesDownloaded,
                        reportedBytes,
                        0,
                        errorCode));
    }

    private String[] packNames;

    private UnityPlayer player;

    private IAssetPackManagerDownloadStatusCallback callback;
}
