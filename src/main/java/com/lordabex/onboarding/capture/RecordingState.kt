/*
 * Holds the capture phase, the last-face flag and the latest video path.
 */
package com.lordabex.onboarding.capture

class RecordingState {

    var videoPath: String = ""
        private set
    var attempts = 0
        private set
    var state = RecordingPhase.DETECTING_FACE
    var lastFaceDetected = false

    fun recordVideoPath(videoPath: String) {
        // Every recorded path, even a repeated one, counts as one attempt.
        attempts++
        this.videoPath = videoPath
    }
}
