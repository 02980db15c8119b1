/*
 * Callback contract through which a camera implementation reports captured bitmaps and raw frames,
 * each with the sensor orientation. It also reports initialization, the first frame, typed errors
 * with descriptions, and general events.
 */
package com.lordabex.onboarding.camera.domain

import android.graphics.Bitmap
import com.lordabex.onboarding.events.Event

/**
 * This interface defines all the states of the camera
 */
interface AliceCaptureCameraDelegate {

    fun onBitmapCaptured(data: Bitmap, hardwareOrientation: Int)

    fun onFrameCaptured(data: ByteArray, hardwareOrientation: Int)

    fun onSurfaceChangedError()

    fun onInitializedCamera()

    fun onFirstFrameCaptured()

    fun onCameraError(errorType: CameraError, errorDescription: String)

    fun onCameraEvent(event: Event)

    enum class CameraError {
        CAMERA_NOT_INITIALIZED_YET,
        WRONG_CAMERA_VIEW,
        NULL_CAMERA_OBJECT,
    }

}
