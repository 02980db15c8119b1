/*
 * Compile-time timing values and detection counts for selfie-with-challenge capture; face and
 * document detections use the same trigger count of six.
 */
package com.lordabex.onboarding

class SelfieWithChallengeCaptureConfig {
    companion object {
        const val padTimeInterval: Int = 1300
        const val maxChallengeTime: Long = 30000
        const val numberOfValidFaceDetectionsToTrigger: Int = 6
        const val numberOfValidDocDetectionsToTrigger: Int = 6
        const val secondsAfterDocDetection: Int = 2
    }
}
