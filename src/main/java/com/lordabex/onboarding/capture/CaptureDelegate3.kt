/*
 * Callbacks a CaptureController uses to show guidance messages, report document alignment, pass on
 * detector errors, and deliver the detection and feedback registers when a capture completes.
 */
package com.lordabex.onboarding.capture

import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister

interface CaptureDelegate3 {
    fun showMessage(message: String, isCorrect: Boolean)
    fun onCaptureComplete(details: DetectionsRegister, feedback: FeedbackRegister)
    fun onFaceError(error: Exception)
    fun onDocumentError(error: Exception)
    fun onFaceCaptureComplete(details: DetectionsRegister)
    fun setDocumentAligned(isAligned: Boolean)
}
