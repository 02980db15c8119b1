/*
 * An Event subclass carrying a document id and a document type, both fixed at construction.
 */
package com.lordabex.onboarding.events.new_.docsideselector.action

import com.lordabex.onboarding.analytics.Event

class BackDocSideSelected(
        private val documentId: String,
        private val docType: String
): Event(2) {
    /**
     * Builds a two-entry map keyed "doc_type" and "document_id" on each call.
     */
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
                "doc_type" to docType,
                "document_id" to documentId
        )
    }
}
