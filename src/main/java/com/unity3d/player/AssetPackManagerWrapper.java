/*
 * Adapts the player's AssetPackManager interface to the Play Core asset pack manager as a single
 * instance. createInstance builds that instance, and getInstance returns null until it has run.
 * The listener classes reach its state through static accessors: the Play manager, the player, the
 * set of pending pack names and the shared state listener, with the set and the listener field
 * read and changed under the instance's monitor. downloadPacks and queryPackStatus each start a
 * getPackStates() request and pass the result to a listener class; the other methods forward to
 * the Play manager directly.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.util.Arrays;
import java.util.HashSet;

class AssetPackManagerWrapper implements AssetPackManager {

    private AssetPackManagerWrapper(UnityPlayer unityPlayer, Context context) {
        if (instance != null) {
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        }

        player = unityPlayer;
        packManager = AssetPackManagerFactory.getInstance(context);
        pendingPacks = new HashSet<String>();
    }

    /**
     * Walks the chain from the exception itself through each getCause() and returns the code of
     * the first AssetPackException it meets. For example, a RuntimeExecutionException that wraps
     * an AssetPackException yields the inner exception's code. A chain with no such exception
     * yields -100.
     */
    private static int findErrorCode(Throwable exception) {
        Throwable currentException = exception;

        while (true) {
            if (currentException instanceof AssetPackException) {
                return ((AssetPackException)currentException).getErrorCode();
            }

            currentException = currentException.getCause();

            if (currentException == null) {
                break;
            }
        }

        // No error code found anywhere in the cause chain
        return -100;
    }

    /**
     * Set once by createInstance. AssetPackFetchListener and AssetPackStateListener lock on this
     * object around pendingPacks and listener.
     */
    private static AssetPackManagerWrapper instance;

    private UnityPlayer player;

    /**
     * Holds the names passed to fetch() that have not yet reached status 4, 5 or 0; when it
     * becomes empty, AssetPackStateListener drops the shared listener.
     */
    private HashSet pendingPacks;

    private com.google.android.play.core.assetpacks.AssetPackManager packManager;

    /**
     * Holds the shared AssetPackStateListener while fetched packs are pending, or null when none
     * is registered. It is typed Object, so readers cast it.
     */
    private Object listener;

    static UnityPlayer getPlayer(AssetPackManagerWrapper wrapper) {
        return wrapper.player;
    }

    /**
     * Calls after the first one ignore their arguments and return the existing instance.
     */
    public static AssetPackManager createInstance(UnityPlayer unityPlayer, Context context) {
        if (instance == null) {
            instance = new AssetPackManagerWrapper(unityPlayer, context);
        }

        return instance;
    }

    static com.google.android.play.core.assetpacks.AssetPackManager getPackManager(AssetPackManagerWrapper wrapper) {
        return wrapper.packManager;
    }

    static HashSet getPendingPacks(AssetPackManagerWrapper wrapper) {
        return wrapper.pendingPacks;
    }

    static Object getListener(AssetPackManagerWrapper wrapper) {
        return wrapper.listener;
    }

    static void setListener(AssetPackManagerWrapper wrapper, Object listener) {
        wrapper.listener = listener;
    }

    static AssetPackManagerWrapper getInstance() {
        return instance;
    }

    static int getErrorCode(Throwable exception) {
        return findErrorCode(exception);
    }

    @Override
    public Object registerDownloadListener(IAssetPackManagerDownloadStatusCallback callback) {
        // This listener is separate from the shared one and is not stored in the listener field.
        // It stays registered until the returned object is passed to unregisterListener.
        AssetPackStateListener listener = new AssetPackStateListener(this, player, callback);

        packManager.registerListener(listener);

        return listener;
    }

    @Override
    public String getPackLocation(String name) {
        AssetPackLocation assetPack = packManager.getPackLocation(name);

        // Returns an empty string when getPackLocation() gives no location for the name.
        if (assetPack == null) {
            return "";
        }

        return assetPack.path();
    }

    @Override
    public void requestMobileDataConfirmation(Activity activity, final IAssetPackManagerMobileDataConfirmationCallback callback) {
        packManager.showCellularDataConfirmation(activity).addOnSuccessListener(
                new AssetPackMobileDataConfirmationListener(player, callback));
    }

    @Override
    public void unregisterListener(Object listenerObject) {
        // Objects of any other type are ignored without any error.
        if (!(listenerObject instanceof AssetPackStateListener)) {
            return;
        }

        AssetPackStateListener listener = (AssetPackStateListener)listenerObject;

        packManager.unregisterListener(listener);
    }

    @Override
    public void cancelDownloads(String[] packNames) {
        packManager.cancel(Arrays.asList(packNames));
    }

    @Override
    public void downloadPacks(String[] packNames, IAssetPackManagerDownloadStatusCallback callback) {
        // A null or empty list returns without ever calling the callback.
        if (packNames == null || packNames.length == 0) {
            return;
        }

        packManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(
                new AssetPackFetchListener(player, callback, packNames));
    }

    @Override
    public void queryPackStatus(String[] packNames, IAssetPackManagerStatusQueryCallback callback) {
        // Uses the same getPackStates() call as downloadPacks, but the query listener only reports
        // and never calls fetch().
        packManager.getPackStates(Arrays.asList(packNames)).addOnCompleteListener(
                new AssetPackStatusQueryListener(player, callback, packNames));
    }

    @Override
    public void removePack(String name) {
        packManager.removePack(name);
    }
}
