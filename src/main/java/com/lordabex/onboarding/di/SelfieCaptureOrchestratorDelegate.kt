/*
 * Callbacks the orchestrator uses to report readiness, feedback, uploads, manual mode and errors.
 */
package com.lordabex.onboarding.di

interface SelfieCaptureOrchestratorDelegate {
    fun onInitCamera()
    fun onUserFeedback(text: String, value: Boolean)
    fun uploadSelfie(videoPath: String)
    fun setManualCapture()
    fun onError(title: String, message: String)
}
