package com.lordabex.onboarding.camera.domain

/** This value represents the hardware camera index */
enum class CameraType {
    /**
     * The ordinal is passed to Camera.getCameraInfo, so reordering these entries selects a
     * different hardware camera.
     */
    BACK_CAMERA,
    FRONT_CAMERA
}
