/*
 * startCamera stores a new Camera2Session built with this wrapper as its frame target, and
 * stopCamera closes that session and clears it.
 */
package com.unity3d.player;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * The camera object that the engine creates and drives. It runs one Camera2Session and gets each
 * frame's planes in onCameraFrame, which the engine supplies.
 */
abstract class Camera2Wrapper {

    void startCamera(Context context, String cameraId, int width, int height) {
        session = new Camera2Session(this, context, cameraId, width, height);
    }

    void stopCamera() {
        // The null check makes stopCamera do nothing when it is called twice or before
        // startCamera.
        if (session != null) {
            session.close();
            session = null;
        }
    }

    abstract void onCameraFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride, int uvRowStride, int uvPixelStride);

    Camera2Session session;
}
