/*
 * Callbacks through which FrameCapturePresenter reports guidance text, failures and frame
 * validity, and fires the face trigger carrying both of its registers.
 */
package com.lordabex.onboarding.capture

import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister

interface CaptureDelegate2 {
    fun showMessage(message: String, error: Boolean)
    fun onError(error: Exception)
    fun onTrackingChanged(detected: Boolean)
    fun onFaceTriggerActivated(detectionsRegister: DetectionsRegister? = null, feedbackRegister: FeedbackRegister? = null)
}
