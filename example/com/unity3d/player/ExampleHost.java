/*
 * Takes the engine's place end to end under Robolectric and prints every callback it gets. Pack
 * names come from the packs system property, split on commas. One AssetPackManager then serves a
 * status query, a followed download, location lookups, the mobile-data dialog, a removal and a
 * canceled re-download. Results arrive through callbacks posted to the main looper, so each step
 * idles it before its output can appear. The camera part registers a fake camera and starts a
 * Camera2Wrapper whose onCameraFrame prints plane sizes and strides. It then feeds the wrapper two
 * frames through ShadowCameraFrame.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the engine's part: runs every asset-pack job on the packs that -Dpacks names, then a camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraFrame.class)
public class ExampleHost {

    /**
     * Tags each printed update with who, so lines from the registered listener can be told apart
     * from those of each downloadPacks call.
     */
    static IAssetPackManagerDownloadStatusCallback printer(String who) {
        return (name, status, totalSize, bytesDownloaded, transferProgress, errorCode) -> System.out.printf(
                "%s: %s status %d, %d of %d bytes, progress %d, error %d%n",
                who, name, status, bytesDownloaded, totalSize, transferProgress, errorCode);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] packs = System.getProperty("packs", "").split(",");
        AssetPackManager manager = AssetPackManagerWrapper.createInstance(new UnityPlayer(), activity);

        manager.queryPackStatus(packs, (totalBytes, names, statuses, errorCodes) -> System.out.printf(
                "query: %d bytes, %s, statuses %s, errors %s%n",
                totalBytes, Arrays.toString(names), Arrays.toString(statuses), Arrays.toString(errorCodes)));
        idle();
        // Registered before the download so the listener's lines appear next to the call's own;
        // the returned token is what unregisterListener needs later.
        Object listener = manager.registerDownloadListener(printer("listener"));
        manager.downloadPacks(packs, printer("download"));
        idle();
        manager.unregisterListener(listener);
        for (String pack : packs) {
            System.out.println("location of " + pack + ": '" + manager.getPackLocation(pack) + "'");
        }

        manager.requestMobileDataConfirmation(activity, accepted -> System.out.println("mobile data accepted: " + accepted));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        manager.removePack(packs[0]);
        System.out.println("removed " + packs[0] + ", location now '" + manager.getPackLocation(packs[0]) + "'");
        manager.downloadPacks(new String[]{packs[0]}, printer("download again"));
        // Runs one queued task instead of idling, so the re-download is still pending when
        // cancelDownloads marks it canceled.
        shadowOf(Looper.getMainLooper()).runOneTask();
        manager.cancelDownloads(new String[]{packs[0]});
        idle();

        Camera2Wrapper camera = new Camera2Wrapper() {
            @Override
            void onCameraFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride, int uvRowStride, int uvPixelStride) {
                System.out.printf("frame: planes of %d, %d and %d bytes, row strides %d and %d, pixel stride %d%n",
                        y.capacity(), u.capacity(), v.capacity(), yRowStride, uvRowStride, uvPixelStride);
            }
        };
        // Gives the shadow CameraManager a camera with id 0, which startCamera then opens.
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        camera.startCamera(activity, "0", 64, 48);
        idle();
        // A second frame lets the session replace the first kept image and close it.
        ShadowCameraFrame.send(camera.session.imageReader);
        ShadowCameraFrame.send(camera.session.imageReader);
        camera.stopCamera();
        System.out.println("camera stopped");
    }
}
