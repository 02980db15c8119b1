/*
 * An Event subclass that reports the document type string it was built with.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.analytics.Event

class DocTypeSelected(private val docType: String): Event(2) {
    /**
     * Returns a fresh single-entry map under the key "doc_type".
     */
    override fun getAttributes(): Map<String, Any> {
        return mapOf("doc_type" to docType)
    }
}
