package com.lordabex.onboarding.camera.domain

//Camera configuration
/**
Width defines the value of the image resolution
 */
enum class CameraResolution {
    HIGH_RESOLUTION, STANDARD_RESOLUTION, LOW_RESOLUTION;

    /**
     * Values are in pixels, from 1080 down to 480.
     */
    fun width (): Int {
        return when (this) {
            HIGH_RESOLUTION -> 1080
            STANDARD_RESOLUTION -> 720
            LOW_RESOLUTION -> 480
        }
    }
}
