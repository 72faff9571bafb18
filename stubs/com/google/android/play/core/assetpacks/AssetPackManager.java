// Stand-in for Play's asset-pack API: a small asset delivery service. The packs on offer are the
// sub-folders of the folder that the system property assetpacks.store names; a fetched pack is
// copied into the app's files dir (assetpacks/NAME). Listeners hear every change on the main looper.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AssetPackManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    // Statuses of packs not installed: 1 pending, 5 failed, 6 canceled; else 8, not installed.
    private final Map<String, Integer> statuses = new HashMap<>();
    private final File installed;
    private final File store;

    AssetPackManager(Context context) {
        installed = new File(context.getFilesDir(), "assetpacks");
        // With no store named, nothing but the installed packs is on offer.
        store = new File(System.getProperty("assetpacks.store", installed.getPath()));
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        TaskCompletionSource<Integer> answer = new TaskCompletionSource<>();
        DialogInterface.OnClickListener onClick = (dialog, button) -> answer.setResult(
                button == DialogInterface.BUTTON_POSITIVE ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        new AlertDialog.Builder(activity)
                .setMessage("Download asset packs over mobile data?")
                .setPositiveButton("Download", onClick)
                .setNegativeButton("Not now", onClick)
                .show();
        return answer.getTask();
    }

    public Task<AssetPackStates> getPackStates(List<String> names) {
        Map<String, AssetPackState> states = new HashMap<>();
        long totalBytes = 0;
        for (String name : names) {
            if (!new File(store, name).isDirectory() && !new File(installed, name).isDirectory()) {
                return Tasks.forException(new AssetPackException(-2, "Asset pack " + name + " is not available"));
            }
            AssetPackState state = state(name);
            states.put(name, state);
            totalBytes += state.totalBytesToDownload();
        }
        return Tasks.forResult(new AssetPackStates(totalBytes, states));
    }

    /**
     * Play's fetch returns a Task of the packs' states and moves a pack through downloading and
     * transferring. This stub returns nothing and goes from pending straight to installed on a
     * later main-looper task.
     */
    public void fetch(List<String> names) {
        for (String name : names) {
            setStatus(name, 1);
            mainHandler.post(() -> install(name));
        }
    }

    /**
     * Play's cancel returns the packs' states; this stub returns nothing and only marks pending
     * packs as canceled.
     */
    public void cancel(List<String> names) {
        for (String name : names) {
            if (statuses.getOrDefault(name, 8) == 1) {
                setStatus(name, 6);
            }
        }
    }

    public AssetPackLocation getPackLocation(String name) {
        File pack = new File(installed, name);
        return pack.isDirectory() ? new AssetPackLocation(pack.getPath()) : null;
    }

    /**
     * Play's removePack returns a Task; this stub deletes at once, and no listener hears of the
     * removal.
     */
    public void removePack(String name) {
        delete(new File(installed, name));
    }

    private void install(String name) {
        // A pack canceled before its turn stays canceled.
        if (statuses.getOrDefault(name, 8) != 1) {
            return;
        }
        try {
            copy(new File(store, name), new File(installed, name));
            statuses.remove(name);
            notifyListeners(name);
        } catch (IOException exception) {
            setStatus(name, 5);
        }
    }

    private void setStatus(String name, int status) {
        statuses.put(name, status);
        notifyListeners(name);
    }

    private void notifyListeners(String name) {
        AssetPackState state = state(name);
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    private AssetPackState state(String name) {
        File pack = new File(installed, name);
        if (pack.isDirectory()) {
            long size = size(pack);
            return new AssetPackState(name, 4, 0, size, size);
        }
        int status = statuses.getOrDefault(name, 8);
        return new AssetPackState(name, status, status == 5 ? -100 : 0, size(new File(store, name)), 0);
    }

    private static long size(File file) {
        long size = file.isFile() ? file.length() : 0;
        for (File child : children(file)) {
            size += size(child);
        }
        return size;
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath());
        for (File child : children(from)) {
            copy(child, new File(to, child.getName()));
        }
    }

    private static void delete(File file) {
        for (File child : children(file)) {
            delete(child);
        }
        file.delete();
    }

    private static File[] children(File file) {
        File[] children = file.listFiles();
        return children == null ? new File[0] : children;
    }
}
