/*
 * Checks AssetPackManagerWrapper against the stub Play asset-pack service. makeStore builds a
 * temporary store folder with one sub-folder per pack name, each holding a data file whose content
 * is that name, and points assetpacks.store at it. Every test gets a fresh wrapper. Callbacks
 * append their arguments to heard as one string each. The main looper is idled before assertions
 * because results arrive as posted tasks.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {

    private final List<String> heard = new ArrayList<>();

    private final IAssetPackManagerDownloadStatusCallback downloads = (name, status, totalSize, bytesDownloaded, transferProgress, errorCode) ->
            heard.add(name + " " + status + " " + totalSize + " " + bytesDownloaded + " " + transferProgress + " " + errorCode);

    private final IAssetPackManagerStatusQueryCallback query = (totalBytes, packNames, statuses, errorCodes) ->
            heard.add(totalBytes + " " + Arrays.toString(packNames) + " " + Arrays.toString(statuses) + " " + Arrays.toString(errorCodes));

    private AssetPackManager manager;

    @BeforeClass
    public static void makeStore() throws IOException {
        File store = Files.createTempDirectory("store").toFile();

        // Each pack's size is its name's length in bytes, which gives the sizes in the assertions:
        // 3 for one and two, 5 for query and retry, 6 for follow and cancel.
        for (String name : new String[]{"one", "two", "query", "follow", "unfollowed", "location", "cancel", "remove", "retry"}) {
            new File(store, name).mkdir();
            Files.write(new File(store, name + "/data").toPath(), name.getBytes());
        }

        System.setProperty("assetpacks.store", store.getPath());
    }

    @Before
    public void createManager() {
        manager = AssetPackManagerWrapper.createInstance(new UnityPlayer(), RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadPacksFollowsPendingPacksAndReportsCompletedOnesAtOnce() {
        // Null and empty name lists must produce no updates, so only the two real packs appear
        // below.
        manager.downloadPacks(null, downloads);
        manager.downloadPacks(new String[0], downloads);
        manager.downloadPacks(new String[]{"one", "two"}, downloads);
        idle();
        Collections.sort(heard);

        // Each pack is heard first as pending (status 1, 3 bytes, none yet) and then as installed
        // (status 4, 3 of 3, progress 100). Sorting removes any dependence on the order in which
        // the two finish.
        assertEquals(List.of("one 1 3 0 0 0", "one 4 3 3 100 0", "two 1 3 0 0 0", "two 4 3 3 100 0"), heard);
        assertNull(AssetPackManagerWrapper.getListener(AssetPackManagerWrapper.getInstance()));

        heard.clear();
        manager.downloadPacks(new String[]{"one"}, downloads);
        idle();

        // A pack that is already installed yields a single installed update at once, with progress
        // 0 instead of 100.
        assertEquals(List.of("one 4 3 3 0 0"), heard);
    }

    @Test
    public void failedDownloadOfSeveralPacksIsRetriedPackByPack() {
        manager.downloadPacks(new String[]{"retry", "missing"}, downloads);
        idle();
        Collections.sort(heard);

        // missing is expected once, with status 0 and error -2, which is the code the stub's
        // getPackStates gives for a pack in neither folder. retry passes through pending and
        // installed with its 5 bytes.
        assertEquals(List.of("missing 0 0 0 0 -2", "retry 1 5 0 0 0", "retry 4 5 5 100 0"), heard);
    }

    @Test
    public void queryPackStatusReportsEveryPack() {
        manager.queryPackStatus(new String[]{"query"}, query);
        manager.queryPackStatus(new String[]{"query"}, null);
        idle();

        // 5 bytes to fetch, status 8 because query is not installed yet, and no error.
        assertEquals(List.of("5 [query] [8] [0]"), heard);
    }

    @Test
    public void failedQueryReportsThePackNamedInTheErrorElseEveryPack() {
        manager.queryPackStatus(new String[]{"query", "missing"}, query);
        // A plain IOException names no pack, so the listener is expected to report every pack it
        // was given, each with error -100 and 0 bytes.
        Tasks.forException(new IOException("service stopped")).addOnCompleteListener(new AssetPackStatusQueryListener(new UnityPlayer(), query, new String[]{"query", "one"}));
        idle();

        assertEquals(List.of("0 [missing] [0] [-2]", "0 [query, one] [0, 0] [-100, -100]"), heard);
    }

    @Test
    public void registeredListenerFollowsEveryPackUntilUnregistered() {
        Object listener = manager.registerDownloadListener(downloads);
        // The per-call callback ignores everything, so all of heard comes from the registered
        // listener.
        manager.downloadPacks(new String[]{"follow"}, (name, status, totalSize, bytesDownloaded, transferProgress, errorCode) -> { });
        idle();
        manager.unregisterListener(listener);
        manager.downloadPacks(new String[]{"unfollowed"}, (name, status, totalSize, bytesDownloaded, transferProgress, errorCode) -> { });
        idle();

        assertEquals(List.of("follow 1 6 0 0 0", "follow 4 6 6 100 0"), heard);
    }

    @Test
    public void getPackLocationGivesTheInstalledFolder() throws IOException {
        assertEquals("", manager.getPackLocation("location"));

        manager.downloadPacks(new String[]{"location"}, downloads);
        idle();

        // The location is the folder copied from the store, which reading back its data file
        // shows.
        assertEquals("location", Files.readString(new File(manager.getPackLocation("location"), "data").toPath()));
    }

    /**
     * The wrapper waits on a canceled pack until it is fetched again, so the test fetches it again.
     */
    @Test
    public void cancelDownloadsStopsAPendingPack() {
        manager.downloadPacks(new String[]{"cancel"}, downloads);
        // One task only, so the install the stub posted is still queued when the cancel lands;
        // when that install runs it sees status 6 and does nothing.
        shadowOf(Looper.getMainLooper()).runOneTask();
        manager.cancelDownloads(new String[]{"cancel"});
        idle();

        assertEquals(List.of("cancel 1 6 0 0 0", "cancel 6 6 0 0 0"), heard);
        assertEquals("", manager.getPackLocation("cancel"));

        // Fetching again resets the pack to pending and posts a new install; heard.get(3) is the
        // update after that second pending one.
        manager.downloadPacks(new String[]{"cancel"}, downloads);
        idle();
        assertEquals("cancel 4 6 6 100 0", heard.get(3));
    }

    @Test
    public void removePackDeletesTheInstalledFolder() {
        manager.downloadPacks(new String[]{"remove"}, downloads);
        idle();
        String location = manager.getPackLocation("remove");
        manager.removePack("remove");

        assertFalse(new File(location).exists());
        assertEquals("", manager.getPackLocation("remove"));
    }

    @Test
    public void mobileDataConfirmationGivesTheUsersAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.requestMobileDataConfirmation(activity, accepted -> heard.add("accepted " + accepted));
        // The positive button resolves the stub's task with RESULT_OK, which the listener turns
        // into true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(List.of("accepted true"), heard);
    }
}
