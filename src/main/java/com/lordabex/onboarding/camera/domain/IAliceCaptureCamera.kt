/*
 * Contract for a capture camera. It starts with a CameraType and covers preview, flash and video
 * recording. It also exposes the host FrameLayout, the image resolution, the layout size, the
 * video aspect ratio and the hardware orientation.
 */
package com.lordabex.onboarding.camera.domain

import android.content.Context
import android.util.Size
import android.widget.FrameLayout

interface IAliceCaptureCamera {

    fun start(cameraType: CameraType): Boolean

    fun finish()

    fun startPreview(): Boolean

    fun turnOnFlash()

    fun turnOffFlash()

    fun startRecordVideo(context: Context): Boolean

    fun stopRecordVideo(): String?

    fun releaseMediaRecorder()

    var frameLayoutView: FrameLayout

    var imageResolutionWidth: Int

    var imageResolutionHeight: Int

    val frameLayoutSize: Size

    val videoAspectRatio: Float

    var hardwareOrientation: Int
}
