/*
 * Events the selfie presenter reports to its host: camera ready, messages, detection failure, a
 * finished video and errors.
 */
package com.lordabex.onboarding.capture

interface SelfieCaptureCallbacks {
    fun onCameraReady()
    fun showMessage(str: String, stripUppercase: Boolean)
    fun onDetectionFailed()
    fun onVideoReady(videoPath: String)
    fun showError(title: String, message: String)
}
