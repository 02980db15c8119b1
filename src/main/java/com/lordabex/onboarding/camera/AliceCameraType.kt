/*
 * Selects which capture camera implementation the factory builds.
 */
package com.lordabex.onboarding.camera

enum class AliceCameraType {
    ANDROID_CAMERA1,
    TEXTURE_CAMERA,
    FAKE_CAMERA
}
