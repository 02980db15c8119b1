/*
 * Receives the capture presenter's outcomes. onRetry2 asks for another frame, onDocumentCaptured
 * delivers the recognized selection and config, and onFeedback passes a reason to show the user.
 */
package com.lordabex.onboarding.capture.presenter

import com.lordabex.onboarding.analysis.FeedbackReason
import com.lordabex.onboarding.document.DocumentConfig
import com.lordabex.onboarding.document.DocumentSelection

interface CaptureCallback {
    fun onRetry2()
    fun onDocumentCaptured(documentSelection: DocumentSelection, documentConfig: DocumentConfig)
    fun onFeedback(feedback: FeedbackReason)
}
