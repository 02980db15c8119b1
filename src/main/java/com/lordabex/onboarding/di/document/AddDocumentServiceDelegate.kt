/*
 * Callbacks a document-adding flow uses to report progress, captured sides, feedback and alerts to
 * its host.
 */
package com.lordabex.onboarding.di.document

import com.lordabex.onboarding.utils.AddDocumentFeedback

interface AddDocumentServiceDelegate {
    fun updateProgressBar(progress: Int)
    fun onDocumentAdded()
    fun onFrontCaptured()
    fun addFrame()
    fun onAddDocumentFeedback(feedback: AddDocumentFeedback)
    fun onShowAlert()
}
