/*
 * Compile-time constants for selfie recording: counts and a yaw value named as start conditions,
 * an interval, and a cap of one recorded video.
 */
package com.lordabex.onboarding

class SelfieCaptureConfig {
    companion object {
        const val numberOfValidImagesForStartRecording: Int = 6
        const val recordTimeInterval: Double = 1.2
        const val maxNumberRecordedVideo: Int = 1
        const val numberOfIncorrectInclinationForStartRecording: Int = 20
        const val yawRequiredValueForStartRecording: Double = 10.0
    }
}
