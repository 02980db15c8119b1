/*
 * Mutable capture status; each addVideoPath keeps the latest path and counts it, so two recordings
 * give countVideoNumber 2.
 */
package com.lordabex.onboarding.di

class SelfieCaptureState {
    var manualCaptureActivated = false
    var countVideoNumber: Int = 0
    var videoPath: String = ""
    var state: SelfieCaptureStateE = SelfieCaptureStateE.DETECTING_FACE

    fun addVideoPath(videoPath: String) {
        countVideoNumber++
        this.videoPath = videoPath
    }
}
