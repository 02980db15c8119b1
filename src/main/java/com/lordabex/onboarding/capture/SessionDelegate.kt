/*
 * Screen-side callbacks that SelfieChallengePresenter drives: messages, errors, prompt playback,
 * recording and device state; score is read when the challenge completes.
 */
package com.lordabex.onboarding.capture

import com.lordabex.onboarding.guide.ResolutionSize

internal interface SessionDelegate {
    fun showMessage(text: String, highlight: Boolean)
    fun onCameraReady()
    fun playPrompt(path: String, timeStart: Int, timeEnd: Int)
    fun showError(title: String, body: String)
    fun onSessionStarted()
    fun onDeviceStateChanged(isRotated: Boolean)
    val score: Int?
    fun startRecording(imageResolution: ResolutionSize)
}
