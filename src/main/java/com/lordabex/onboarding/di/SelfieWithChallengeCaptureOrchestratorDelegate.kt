/*
 * Callbacks the capture orchestrator uses for camera start, challenge setup, feedback, errors and
 * the final upload of the recorded video with timing.
 */
package com.lordabex.onboarding.di

import com.lordabex.onboarding.ux.UXSize

internal interface SelfieWithChallengeCaptureOrchestratorDelegate {

    fun onInitCamera()

    fun setDocumentChallenge(imageResolution: UXSize)

    fun getDocumentChallenge()

    fun uploadSelfie(videoPath: String, start: Int, duration: Int)

    fun onSelfieFeedback(text: String, value: Boolean)

    fun onDocFeedback(value: Boolean)

    fun onError(title: String, message: String)

    var challenge: Int?
}
