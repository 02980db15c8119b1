/*
 * Receives events from a camera implementation: a captured bitmap with its rotation, raw preview
 * frames with their length, typed errors with a message, and notifications when the camera opens
 * or closes.
 */
package com.lordabex.onboarding.camera2

import android.graphics.Bitmap

/**
 * Camera frame callback class.
 */
interface CameraListener {
    /**
     * Callback for obtaining a single image
     */
    fun onImageCaptured(src: Bitmap, rotationDegree: Int)

    fun onPreviewFrame(dataFrame: ByteArray, dataLenght: Int)

    fun onCameraError(error: CameraError, errorMessage: String)

    fun onCameraClosed()

    fun onCameraOpened()

    enum class CameraError {

        CAMERA_NOT_INITIALIZED_YET,
        WRONG_CAMERA_VIEW,
        NULL_CAMERA_OBJECT,

    }

}
