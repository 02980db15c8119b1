/*
 * Callbacks that DocumentCapturePresenter makes to its screen; onCaptureFailed is its usual signal
 * to keep capturing.
 */
package com.lordabex.onboarding.capture.presenter

import com.lordabex.onboarding.analysis.CaptureFeedback

interface DocumentCaptureView {

    fun onCaptureResult(feedback: CaptureFeedback)

    fun onSideCaptured()

    fun onRetry()

    fun showAttemptNumber(attemptNumber: Int)

    fun onCaptureFailed()
}
