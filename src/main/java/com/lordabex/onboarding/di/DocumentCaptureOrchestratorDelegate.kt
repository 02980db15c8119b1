/*
 * Declares the callbacks a document capture flow uses to report camera setup, manual capture mode,
 * feedback, progress, identification and side-capture results, animations and errors to whatever
 * implements this interface.
 */
package com.lordabex.onboarding.di

import android.graphics.Rect
import android.util.Size
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.utils.AddDocumentFeedback
import com.lordabex.onboarding.utils.IdentifyFeedback

internal interface DocumentCaptureOrchestratorDelegate {
    fun onInitCamera(canvasSize: Size, documentGuidesDisplayRect: Rect)
    fun setManualCapture()
    fun onIdentifyFeedback(feedback: IdentifyFeedback)
    fun onShowFeedback(feedback: AddDocumentFeedback)
    fun updateProgressBar(progress: Int)
    fun onDocumentIdentified(documentConfig: DocumentConfig)
    fun onDocumentAdded()
    fun onFrontCaptured()
    fun showTurnDocumentAnimation()
    fun showFrontCapturedAnimation()
    fun onError(title: String, message: String)
    /**
     * Hands a frame taken in manual mode over as raw bytes, paired with its FrameMetadata.
     */
    fun manualFrameCaptured(frame: ByteArray, frameMetadata: FrameMetadata)
}
