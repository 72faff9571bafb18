/*
 * Hands camera frames from an ImageReader to the session's camera wrapper as three YUV plane
 * buffers with their strides. A semaphore shared through Camera2Session gates the handler, and
 * when it cannot be taken the frame is left unread in the reader. Each image that is read becomes
 * the session's last image and is closed only when the next one arrives, so the buffers handed
 * over stay usable until then.
 */
package com.unity3d.player;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

class Camera2ImageListener implements ImageReader.OnImageAvailableListener {

    Camera2ImageListener(Camera2Session session)
    {
        this.session = session;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // tryAcquire does not block, so a busy permit skips this call rather than stalling the
        // reader's thread.
        if (!Camera2Session.getImageSemaphore().tryAcquire()) {
            return;
        }

        // This can return null when no image is queued; that case skips all work but still
        // releases the permit below.
        Image callbackImage = reader.acquireNextImage();

        if (callbackImage != null) {
            Image.Plane[] planes = callbackImage.getPlanes();

            // Any other format or plane count is logged and not forwarded, yet the image is still
            // kept as the last image.
            if (callbackImage.getFormat() != ImageFormat.YUV_420_888 ||
                    planes == null ||
                    planes.length != 3) {

                UnityLogger.Log(Log.ERROR, "Camera2: Wrong image format.");
            }
            else {
                // Passes the Y row stride plus the row and pixel strides of plane 1 only; the
                // strides of plane 2 are not passed.
                Camera2Session.getCameraWrapper(session).onCameraFrame(
                            planes[0].getBuffer(),
                            planes[1].getBuffer(),
                            planes[2].getBuffer(),
                            planes[0].getRowStride(),
                            planes[1].getRowStride(),
                            planes[1].getPixelStride());
            }

            Image lastImage = Camera2Session.getLastImage(session);

            if (lastImage != null) {
                lastImage.close();
            }

            Camera2Session.setLastImage(session, callbackImage);
        }

        Camera2Session.getImageSemaphore().release();
    }

    final Camera2Session session;
}
