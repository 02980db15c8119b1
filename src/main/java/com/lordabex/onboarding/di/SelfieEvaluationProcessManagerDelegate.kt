/*
 * Callbacks through which the selfie evaluator reports per-frame hints with an acceptable flag,
 * detector errors, the final-frame centering result and the capture trigger with its registers.
 */
package com.lordabex.onboarding.di

import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister

internal interface SelfieEvaluationProcessManagerDelegate {
    fun onUserFeedback(text: String, value: Boolean)
    fun onFaceDetectorError(error: Exception)
    fun onFaceIsCenteredAfterRecording(isCentered: Boolean)
    fun onFaceTriggerActivated(detectionsRegister: DetectionsRegister? = null, feedbackRegister: FeedbackRegister? = null)
}
