/*
 * Maps a CameraType to a CameraView implementation and hands each one the same context, host
 * FrameLayout and listener, so callers depend only on the CameraView interface.
 */
package com.lordabex.onboarding.camera

import android.content.Context
import android.widget.FrameLayout
import com.lordabex.onboarding.camera2.CameraListener
import com.lordabex.onboarding.camera2.CameraView
import com.lordabex.onboarding.camera3.CaptureCamera
import com.lordabex.onboarding.camera3.VideoRecorder

class CameraFactory {

    companion object {
        /**
         * Builds a new object on every call with nothing cached, so two calls give two independent
         * views sharing the same frameLayoutCameraView and delegate.
         */
        fun create(cameraType: CameraType, context: Context, delegate: CameraListener, frameLayoutCameraView: FrameLayout): CameraView {
            // Any type other than the two real cameras, currently FAKE_CAMERA, falls through to
            // FakeCamera.
            return when (cameraType) {
                CameraType.ANDROID_CAMERA1 -> CaptureCamera(context, frameLayoutCameraView, delegate)
                CameraType.TEXTURE_CAMERA -> VideoRecorder(context, frameLayoutCameraView, delegate)
                else -> FakeCamera(context, frameLayoutCameraView, delegate)
            }
        }
    }
}
