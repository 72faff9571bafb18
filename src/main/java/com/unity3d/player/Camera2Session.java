/*
 * Opens a camera and streams YUV_420_888 preview frames into an ImageReader, whose
 * Camera2ImageListener hands them on to the Camera2Wrapper. Start-up is asynchronous and runs on a
 * main-looper handler. The constructor asks CameraManager to open the camera; onOpened stores the
 * device and calls startPreview; onConfigured stores the capture session and starts a repeating
 * preview request. The static semaphore and the lastImage accessors are shared with
 * Camera2ImageListener, so close() cannot run in the middle of a frame hand-over and the listener
 * can reach the kept image.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.concurrent.Semaphore;

/**
 * One running camera: it sends preview frames of the given size into an ImageReader that
 * Camera2ImageListener reads, until close().
 */
class Camera2Session {

    Camera2Session(Camera2Wrapper wrapper, Context context, String cameraId, int width, int height) {
        cameraWrapper = wrapper;
        // maxImages is 2, so at most two images may be acquired and not yet closed at once: room
        // for the kept last image plus the newest frame.
        imageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
        // Set before the camera opens, on the same main-looper handler as the camera callbacks, so
        // frame deliveries and state changes never run at the same time.
        imageReader.setOnImageAvailableListener(new Camera2ImageListener(this), handler);

        try {
            ((CameraManager)context.getSystemService(Context.CAMERA_SERVICE)).openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    camera = device;
                    // The capture session needs the opened device, so the preview can only start
                    // here.
                    startPreview();
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    UnityLogger.Log(Log.ERROR, "Camera2: camera error " + error);
                    device.close();
                }
            }, handler);
        }
        catch (CameraAccessException exception) {
            // An open failure is only logged. No frames ever arrive, and close() still works
            // because camera and captureSession stay null.
            UnityLogger.Log(Log.ERROR, "Camera2: " + exception);
        }
    }

    private void startPreview() {
        try {
            camera.createCaptureSession(Collections.singletonList(imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;

                    try {
                        CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(imageReader.getSurface());
                        // No capture callback is given; only the images landing in the reader are
                        // used.
                        session.setRepeatingRequest(request.build(), null, handler);
                    }
                    catch (CameraAccessException exception) {
                        UnityLogger.Log(Log.ERROR, "Camera2: " + exception);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    UnityLogger.Log(Log.ERROR, "Camera2: capture session not configured.");
                }
            }, handler);
        }
        catch (CameraAccessException exception) {
            UnityLogger.Log(Log.ERROR, "Camera2: " + exception);
        }
    }

    /**
     * Stops the preview and closes the camera, the reader and the last image, holding the image
     * semaphore so that no frame is being handed over meanwhile.
     */
    void close() {
        // Blocks, ignoring interrupts, until no frame is being handed over; otherwise the wrapper
        // could read planes of an image closed under it.
        imageSemaphore.acquireUninterruptibly();

        if (captureSession != null) {
            captureSession.close();
        }

        if (camera != null) {
            camera.close();
        }

        if (lastImage != null) {
            lastImage.close();
            lastImage = null;
        }

        imageReader.close();
        imageSemaphore.release();
    }

    static Semaphore getImageSemaphore() {
        return imageSemaphore;
    }

    static Camera2Wrapper getCameraWrapper(Camera2Session session) {
        return session.cameraWrapper;
    }

    static Image getLastImage(Camera2Session session) {
        return session.lastImage;
    }

    static void setLastImage(Camera2Session session, Image image) {
        session.lastImage = image;
    }

    /**
     * Static, so its single permit is shared by every session in the process.
     */
    private static final Semaphore imageSemaphore = new Semaphore(1);

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Camera2Wrapper cameraWrapper;

    final ImageReader imageReader;

    private CameraDevice camera;

    private CameraCaptureSession captureSession;

    private Image lastImage;
}
