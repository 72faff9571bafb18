/*
 * Runs a Camera2Wrapper over a Robolectric camera, with ShadowCameraFrame supplying the plane
 * buffers, and records each onCameraFrame call as a string of buffer sizes and strides. Every test
 * starts an 8 by 4 camera and idles first, so the camera opens and the preview session is
 * configured before any frame is sent.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCameraFrame.class)
public class Camera2SessionTest {

    private final List<String> frames = new ArrayList<>();

    private final Camera2Wrapper camera = new Camera2Wrapper() {
        @Override
        void onCameraFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride, int uvRowStride, int uvPixelStride) {
            frames.add(y.capacity() + " " + u.capacity() + " " + v.capacity() + " " + yRowStride + " " + uvRowStride + " " + uvPixelStride);
        }
    };

    @Before
    public void startCamera() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        camera.startCamera(context, "0", 8, 4);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void framesReachTheWrapperUntilTheCameraStops() {
        ShadowCameraFrame.send(camera.session.imageReader);
        Image last = Camera2Session.getLastImage(camera.session);
        camera.stopCamera();

        // For 8 by 4, the Y plane is 8 times 4, or 32 bytes, with row stride 8. Each chroma plane
        // is 4 times 2, or 8 bytes, with row stride 4. Pixel stride is 1 throughout.
        assertEquals(List.of("32 8 8 8 4 1"), frames);
        // stopCamera closed the kept image, so reading its planes now throws.
        assertThrows(IllegalStateException.class, last::getPlanes);
    }

    @Test
    public void newerFrameClosesThePreviousOneAndFramesWaitWhileTheSemaphoreIsHeld() {
        // Holds the shared semaphore, as close() does, while a frame arrives; that frame must not
        // reach the wrapper, not even after the release.
        Camera2Session.getImageSemaphore().acquireUninterruptibly();
        ShadowCameraFrame.send(camera.session.imageReader);
        Camera2Session.getImageSemaphore().release();
        assertEquals(List.of(), frames);

        ShadowCameraFrame.send(camera.session.imageReader);
        Image first = Camera2Session.getLastImage(camera.session);
        ShadowCameraFrame.send(camera.session.imageReader);

        assertEquals(2, frames.size());
        // The newer frame replaced the first as lastImage and closed it.
        assertThrows(IllegalStateException.class, first::getPlanes);
        camera.stopCamera();
    }

    @Test
    public void frameOfAnotherFormatIsLoggedAndKeptButNotPassedOn() {
        // A second reader in RGBA feeds the session's listener, to check that images of another
        // format are not passed on.
        ImageReader reader = ImageReader.newInstance(8, 4, PixelFormat.RGBA_8888, 2);
        reader.setOnImageAvailableListener(new Camera2ImageListener(camera.session), null);
        ShadowCameraFrame.send(reader);

        assertEquals(List.of(), frames);
        assertEquals("Camera2: Wrong image format.", ShadowLog.getLogsForTag("Player").get(0).msg);
        // The odd image is still kept as lastImage, so the session's close releases it.
        assertEquals(PixelFormat.RGBA_8888, Camera2Session.getLastImage(camera.session).getFormat());
        camera.stopCamera();
    }
}
