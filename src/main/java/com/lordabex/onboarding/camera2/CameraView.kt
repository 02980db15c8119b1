package com.lordabex.onboarding.camera2

import android.content.Context
import android.util.Size

/**
 * Camera view class to be inherited by classes that want to implement their own way to access the camera.
 */
interface CameraView {

    /**
     * Shows and accesses the system camera.
     */
    fun startCamera();

    /**
     * Stops any camera acquisition.
     */
    fun stopCamera();

    /**
     * Release the camera object and any acquired memory.
     */
    fun releaseCamera();

    /**
     * Returns a string with a camera name.
     *
     * @return The camera name.
     */
    fun getCameraName(): String;

    /**
     * Ends the camera view, beyond stopping or releasing the camera.
     */
    fun finish()

    /**
     * Returns a boolean with a camera availability.
     *
     * @return Camera availability.
     */
    fun isCameraAvailable(cameraInUse: CameraFacing) : Boolean;

    /**
     * Returns a boolean with camera permission.
     *
     * @return Camera permission.
     */
    fun hasPermission(context: Context) : Boolean;

    /**
     * Whether the camera view is currently recording.
     */
    fun isRecording(): Boolean

    /**
     * The image resolution of the available width
     * @return a {@link Integer} meaning the image width
     */
    val imageResolutionWidth: Int

    /**
     * The image resolution of the available height
     * @return a {@link Integer} meaning the image height
     */
    val imageResolutionHeight: Int

    /**
     * The camera view size result of the orientation
     * @return a {@link Size} meaning the view size
     */
    val frameLayoutSize: Size

    /**
     * Orientation of the camera hardware in degrees.
     */
    val hardwareOrientation: Int

}
