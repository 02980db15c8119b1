/*
 * Helps the camera views size and orient a legacy Camera preview. findBestPreviewWidth keeps the
 * supported preview sizes whose height equals the requested height, then returns the width whose
 * aspect ratio is closest to the screen's. setCameraDisplayOrientation reads the sensor
 * orientation and the current display rotation, stores both in fields, and applies the combined
 * angle to the camera. getSensorOrientation reports the value stored by the latest
 * setCameraDisplayOrientation call.
 */
package com.lordabex.onboarding.camera2

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import java.util.TreeMap

/**
 * Helpful methods required by all camera views (CameraView)
 */
class CameraHelper {

    /**
     * Stays 0 until setCameraDisplayOrientation has run.
     */
    private var sensorOrientation = 0
    /**
     * Holds the raw Surface rotation constant, not degrees.
     */
    private var displayRotation = 0

    /**
     * Find the best width for a camera preview view given its height and the screen dimensions
     *
     * @param mCamera a camera object
     * @param screenWidth screen width
     * @param screenHeight screen height
     * @param cameraHeight camera height
     * @return the width we have selected
     */
    fun findBestPreviewWidth(mCamera: Camera, screenWidth: Int, screenHeight: Int, cameraHeight: Int): Int {
        val cameraWidths = ArrayList<Int>()
        val cameraParams = mCamera.parameters
        val supportedPreviewSizes = cameraParams.supportedPreviewSizes

        for (supportedPreviewSize in supportedPreviewSizes) {
            // Only exact height matches count, so a height the camera lacks yields no candidates.
            if (supportedPreviewSize.height == cameraHeight) {
                cameraWidths.add(supportedPreviewSize.width)
            }
        }

        if (cameraWidths.isEmpty()) {
            // Zero signals that no supported preview size has the requested height.
            return 0
        }

        val orderedMapDifferences = TreeMap<Float, Int>()

        val screenRatio = screenWidth.toFloat() / screenHeight.toFloat()

        for (availableHeight in cameraWidths) {
            val cameraRatio = availableHeight.toFloat() / cameraHeight.toFloat()
            // Key is the ratio gap; equal gaps overwrite, so the later width wins. E.g. screen
            // 1920x1080 (1.778) and height 720: width 1280 gives gap 0 and width 960 gives gap
            // 0.444, so 1280 is picked.
            orderedMapDifferences[Math.abs(cameraRatio - screenRatio)] = availableHeight
        }

        // The TreeMap's first entry has the smallest gap.
        return orderedMapDifferences.firstEntry().value
    }

    /**
     * Rotates the camera preview to match the display rotation and the camera sensor orientation
     */
    fun setCameraDisplayOrientation(cameraType: CameraFacing, context_class: Context, camera: Camera?): Camera? {
        var currentCamera = camera
        val info = Camera.CameraInfo()
        // The enum ordinal is used as the camera id: BACK_CAMERA is 0 and FRONT_CAMERA is 1.
        Camera.getCameraInfo(cameraType.ordinal, info)
        // The context must be an Activity or this cast throws.
        val rotation = (context_class as Activity)
                .windowManager
                .defaultDisplay
                .rotation

        sensorOrientation=info.orientation
        displayRotation=rotation

        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        // Front: orientation 270 at 90 degrees gives (270+90)%360=0, then (360-0)%360=0. Back:
        // orientation 90 at 270 degrees gives (90-270+360)%360=180.
        var result: Int = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            val frontOrientation = (info.orientation + degrees) % 360
            // compensate the front camera mirroring
            (360 - frontOrientation) % 360
        } else {
            (info.orientation - degrees + 360) % 360
        }

        // A null camera is skipped, but the fields above are still updated.
        currentCamera?.setDisplayOrientation(result)

        return currentCamera
    }

    fun getSensorOrientation(): Int {
        return sensorOrientation
    }

    /**
     * Prints log messages with camera parameters
     *
     * @param cameraParameters the camera parameters to print
     */
    fun logCameraParameters(cameraParameters: Camera.Parameters) {
        // Logs under the ContentValues.TAG tag.
        Log.i(ContentValues.TAG, "Supported Focus Modes " + cameraParameters.supportedFocusModes)
        Log.i(ContentValues.TAG, "Focus mode used " + cameraParameters.focusMode)
        Log.i(ContentValues.TAG, "GetAutoExposureLock  " + cameraParameters.autoExposureLock)
        Log.i(ContentValues.TAG, "GetAutoWhiteBalanceLock  " + cameraParameters.autoWhiteBalanceLock)
        Log.i(ContentValues.TAG, "GetExposureCompensation  " + cameraParameters.exposureCompensation)
        Log.i(ContentValues.TAG, "GetExposureCompensationStep  " + cameraParameters.exposureCompensationStep)
        Log.i(ContentValues.TAG, "GetMinExposureCompensation  " + cameraParameters.minExposureCompensation)
        Log.i(ContentValues.TAG, "GetMaxExposureCompensation  " + cameraParameters.maxExposureCompensation)
        Log.i(ContentValues.TAG, "GetHorizontalViewAngle  " + cameraParameters.horizontalViewAngle)
        Log.i(ContentValues.TAG, "GetVerticalViewAngle  " + cameraParameters.verticalViewAngle)
        Log.i(ContentValues.TAG, "IsAutoExposureLockSupported  " + cameraParameters.isAutoExposureLockSupported)
        Log.i(ContentValues.TAG, "IsAutoWhiteBalanceLockSupported  " + cameraParameters.isAutoWhiteBalanceLockSupported)
        Log.i(ContentValues.TAG, "Frame Rate  " + cameraParameters.previewFrameRate)
    }
}
