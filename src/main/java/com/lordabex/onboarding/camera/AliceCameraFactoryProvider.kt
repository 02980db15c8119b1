/*
 * Maps an AliceCameraType to the IAliceCaptureCamera implementation that the caller then drives
 * through that interface.
 */
package com.lordabex.onboarding.camera

import android.content.Context
import android.widget.FrameLayout
import com.lordabex.onboarding.camera.domain.AliceCaptureCameraDelegate
import com.lordabex.onboarding.camera.domain.IAliceCaptureCamera
import com.lordabex.onboarding.camera.infrastructure.AliceCaptureCamera1
import com.lordabex.onboarding.camera.infrastructure.SurfaceTextureCamera

class AliceCameraFactoryProvider {
    companion object {
        /**
         * The same context and frame layout go to every implementation; the camera draws into
         * frameLayoutCameraView.
         */
        fun get(cameraType: AliceCameraType,
                context: Context,
                delegate: AliceCaptureCameraDelegate,
                frameLayoutCameraView: FrameLayout): IAliceCaptureCamera {
           // The when is exhaustive over the enum with no else branch, so a new AliceCameraType
           // value needs a branch here.
           return when(cameraType) {
                AliceCameraType.ANDROID_CAMERA1 -> {
                    AliceCaptureCamera1(context, frameLayoutCameraView, delegate)
                }
               AliceCameraType.TEXTURE_CAMERA -> {
                   SurfaceTextureCamera(context, frameLayoutCameraView, delegate)
               }
                // The delegate is not passed here; FakeAliceCaptureCamera casts the context to
                // AliceCaptureCameraDelegate, so that context must implement it.
                AliceCameraType.FAKE_CAMERA -> {
                    FakeAliceCaptureCamera(context, frameLayoutCameraView)
                }
            }
        }
    }

}
