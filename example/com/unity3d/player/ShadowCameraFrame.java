/*
 * Robolectric shadow for ImageReader's hidden image class that gives every image real direct
 * buffers sized like a YUV 4:2:0 frame. nativeCreatePlanes builds the hidden plane objects by
 * reflection, because their class and constructor are not public. send() makes a reader produce
 * one image by posting a canvas to its surface, then runs the main looper so the reader's listener
 * fires.
 */
package com.unity3d.player;

import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

/**
 * Stands in for the camera's frame buffers, which Robolectric leaves empty: each image read from
 * an ImageReader gets a full-size first plane and half-size chroma planes, all zero.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowCameraFrame extends ShadowImageReader.ShadowSurfaceImage {

    @RealObject
    private Image image;

    @Implementation
    protected Object nativeCreatePlanes(int planeCount, int hardwareBufferFormat, long usage) throws ReflectiveOperationException {
        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
        constructor.setAccessible(true);
        Object planes = Array.newInstance(planeClass, planeCount);

        for (int i = 0; i < planeCount; i++) {
            // Plane 0 is full size and the others are halved in both directions. For 8 by 4, plane
            // 0 has row stride 8 and 32 bytes, each later plane has row stride 4 and 8 bytes, and
            // all have pixel stride 1.
            int scale = i == 0 ? 1 : 2;
            int rowStride = image.getWidth() / scale;
            ByteBuffer buffer = ByteBuffer.allocateDirect(rowStride * image.getHeight() / scale);
            Array.set(planes, i, constructor.newInstance(image, rowStride, 1, buffer));
        }

        return planes;
    }

    /**
     * Hands one frame to the reader, as the camera would, and lets its listener run.
     */
    static void send(ImageReader reader) {
        Surface surface = reader.getSurface();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
