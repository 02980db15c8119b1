/*
 * Event at version 2 with the attributes "documentDetectorImplementation" and "error", both
 * constructor strings; the first key is camelCase, unlike the snake_case keys used elsewhere.
 */
package com.lordabex.onboarding.events.new_.doccapture.debug

import com.lordabex.onboarding.analytics.Event

internal class DocumentDetectorHasFailed(private val documentDetectorImplementation: String, private val error: String) :
        Event(
            version = 2
        ) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
                "documentDetectorImplementation" to documentDetectorImplementation,
                "error" to error
        )
    }
}
