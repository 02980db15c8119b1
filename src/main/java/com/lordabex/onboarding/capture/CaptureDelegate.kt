/*
 * Callback surface through which DocumentCapturePresenter reports capture progress to its owner:
 * start and completion, attempt counts, status reasons, guide geometry, the chosen document,
 * manually grabbed frames, and turn or restart prompts.
 */
package com.lordabex.onboarding.capture

import android.graphics.Rect
import android.util.Size
import com.lordabex.onboarding.analysis.CaptureFeedback
import com.lordabex.onboarding.analysis.FeedbackReason
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.vision.FrameMetadata

interface CaptureDelegate {
    fun onCaptureStarted()
    fun onCaptureCompleted()
    fun onProgressUpdated(progress: Int)
    fun onStatusChanged(reason: FeedbackReason)
    fun onCanvasReady(canvasSize: Size, guideRect: Rect)
    fun onDocumentConfigured(selection: DocumentSelection)
    fun onManualFrameCaptured(frame: ByteArray, metadata: FrameMetadata)
    fun onDocumentTurnRequested()
    fun onRestartRequested()
    fun onFeedbackReceived(feedback: CaptureFeedback)
}
