/*
 * Callbacks IdentifyService uses: processFrame asks for the next camera frame, and the others
 * report feedback or an identified DocumentConfig with its properties.
 */
package com.lordabex.onboarding.di.document

import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentProperties
import com.lordabex.onboarding.utils.IdentifyFeedback

interface IdentifyServiceDelegate {
    fun processFrame()

    fun onIdentifyFeedback(feedback: IdentifyFeedback)

    fun onDocumentIdentified(
        documentConfig: DocumentConfig,
        documentProperties: DocumentProperties
    )
}
