package com.lordabex.onboarding.camera2

/**
 * Camera facing type enums
 */
enum class CameraFacing {
    /**
     * The ordinal doubles as the Camera id, so this order must stay fixed.
     */
    BACK_CAMERA,
    FRONT_CAMERA
}
