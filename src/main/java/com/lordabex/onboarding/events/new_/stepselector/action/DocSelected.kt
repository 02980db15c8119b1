/*
 * Analytics event built with 2; getAttributes reports docType under "doc_type" and status under
 * "status", both unchanged.
 */
package com.lordabex.onboarding.events.new_.stepselector.action

import com.lordabex.onboarding.analytics.Event

class DocSelected(private val docType: String, private val status: String): Event(2) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "doc_type" to docType,
            "status" to status
        )
    }
}
