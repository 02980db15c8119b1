/*
 * An Event subclass with the same two fields and keys as BackDocSideSelected.
 */
package com.lordabex.onboarding.events.new_.docsideselector.action

import com.lordabex.onboarding.analytics.Event

class FrontDocSideSelected(
        private val documentId: String,
        private val docType: String
): Event(2) {
    /**
     * Builds a new map with "doc_type" and "document_id" entries on every call.
     */
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
                "doc_type" to docType,
                "document_id" to documentId
        )
    }
}
