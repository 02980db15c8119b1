/*
 * Callbacks through which SelfieWithChallengeEvaluationManager reports per-frame feedback,
 * detector errors and the triggers fired after six consecutive accepted frames in the face or
 * document stage.
 */
package com.lordabex.onboarding.di

import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister

interface SelfieWithChallengeEvaluationProcessManagerDelegate {
    fun onFaceTriggerActivated(detectionsRegister: DetectionsRegister? = null, feedbackRegister: FeedbackRegister? = null)
    fun onDocTriggerActivated(detectionsRegister: DetectionsRegister? = null)
    fun onFaceDetectorError(error: Exception)
    fun onDocDetectorError(error: Exception)
    fun onSelfieFeedback(text: String, value: Boolean)
    fun onDocFeedback(value: Boolean)
}
