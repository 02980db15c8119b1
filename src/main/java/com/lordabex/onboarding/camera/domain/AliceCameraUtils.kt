/*
 * Helpers for the legacy android.hardware.Camera API. They choose a preview width whose ratio to a
 * requested width best matches the parent view's aspect ratio, log a camera's parameters, and set
 * display orientation from the sensor orientation and the current screen rotation. Only
 * getCameraConfiguration writes the stored fields, so hardwareOrientation reflects a camera only
 * after that call.
 */
package com.lordabex.onboarding.camera.domain

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.hardware.Camera
import android.util.Log
import android.view.Surface
import java.util.TreeMap

class AliceCameraUtils {

    /**
     * Sensor orientation in degrees of the camera last passed to getCameraConfiguration; it stays
     * 0 until then and only this class can set it.
     */
    var hardwareOrientation = 0
        private set
    /**
     * Holds the raw Surface.ROTATION_* constant, not degrees.
     */
    private var mRotation = 0

    /**
     * Calculate height video size of the display
     */
    fun calculateHeightVideoSize(mCamera: Camera, parentHeight: Int, parentWidth: Int, widthVideoSize: Int): Int {
        val cameraParameters = mCamera.parameters
        val supportedPreviewSizes = cameraParameters.supportedPreviewSizes
        val listSupportedPreviewSizes: MutableList<Int> = ArrayList()

        // Create a list of all supported width that have the same height than widthVideoSize
        for (sizeObject in supportedPreviewSizes) {
            // A preview size's height is compared with the requested width, and its width is kept
            // as a candidate for the result.
            if (sizeObject.height == widthVideoSize) {
                listSupportedPreviewSizes.add(sizeObject.width)
            }
        }
        // If there are no matches return zero
        if (listSupportedPreviewSizes.isEmpty()) {
            // Callers get 0 when no supported preview size has a matching height.
            return 0
        }
        // Create a map in order to found the nearest number
        val element: Map.Entry<Float, Int>
        val map = TreeMap<Float, Int>()

        val nearestHeightVideoSize: Int
        var diffWidth: Int

        // A zero parentWidth gives an infinite or NaN ratio rather than an exception, because this
        // is float division.
        val parentRelation = parentHeight.toFloat() / parentWidth.toFloat()
        var subHeightVideoSize: Float

        for (supportedPreviewItem in listSupportedPreviewSizes) {
            diffWidth = supportedPreviewItem
            // Example: widthVideoSize 720 and parent 1920x1080 give a ratio of about 1.778;
            // candidate 1280 gives 1280/720 - 1.778 = 0, and candidate 960 gives about 0.444, so
            // 1280 is chosen.
            subHeightVideoSize = diffWidth / widthVideoSize.toFloat() - parentRelation

            // Keys are absolute differences, so a candidate with the same difference as an earlier
            // one replaces it, and the later candidate wins ties.
            map[Math.abs(subHeightVideoSize)] = supportedPreviewItem
        }
        // The first element of the map has the nearest width value
        element = map.firstEntry()
        nearestHeightVideoSize = element.value

        return nearestHeightVideoSize
    }

    /**
     * Show the camera parameters inside the debug terminal
     */
    fun showCameraParametersDebug(cameraParameters: Camera.Parameters) {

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


    /**
     * Set up the camera configuration
     */
    fun getCameraConfiguration(cameraType: CameraType, context_class: Context, mCamera: Camera?): Camera? {

        // The enum ordinal is used as the hardware camera index
        val cameraInfo = Camera.CameraInfo()
        // The ordinal is used as the camera id, so BACK_CAMERA queries id 0 and FRONT_CAMERA id 1;
        // reordering the enum changes which camera is read.
        Camera.getCameraInfo(cameraType.ordinal, cameraInfo)
        hardwareOrientation = cameraInfo.orientation
        // The context must be an Activity, or this cast throws ClassCastException.
        val mWindowManagerRotations = (context_class as Activity).windowManager.defaultDisplay.rotation
        mRotation = mWindowManagerRotations

        // Any rotation value outside the four constants leaves degrees at 0.
        var degrees = 0
        when (mWindowManagerRotations) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        var result: Int

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with the screen at 90 gives (270 + 90) % 360 = 0,
            // then (360 - 0) % 360 = 0.
            result = (cameraInfo.orientation + degrees) % 360
            result = (360 - result) % 360// compensate the mirror
        } else {  // back-facing
            // Example: a back sensor at 90 with the screen at 270 gives (90 - 270 + 360) % 360 =
            // 180.
            result = (cameraInfo.orientation - degrees + 360) % 360
        }

        // With a null camera the orientation is still computed and stored, but nothing is applied
        // and null is returned.
        mCamera?.setDisplayOrientation(result)

        return mCamera
    }


}
