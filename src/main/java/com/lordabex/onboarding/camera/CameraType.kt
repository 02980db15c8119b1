/*
 * The choices that CameraFactory.create switches on to pick a CameraView implementation.
 */
package com.lordabex.onboarding.camera

enum class CameraType {
    ANDROID_CAMERA1,
    TEXTURE_CAMERA,
    FAKE_CAMERA
}
