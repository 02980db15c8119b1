/*
 * Event at version 2 with the keys "document_id" and "doc_side", each filled from one of its
 * constructor strings.
 */
package com.lordabex.onboarding.events.new_.doccapture.debug

import com.lordabex.onboarding.analytics.Event

internal class DocManualSent(
        private val documentId: String,
        private val docSide: String
): Event(
    version = 2
) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
                "document_id" to documentId,
                "doc_side" to docSide
        )
    }
}
