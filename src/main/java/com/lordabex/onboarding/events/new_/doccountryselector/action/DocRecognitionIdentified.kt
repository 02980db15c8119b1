/*
 * An Event subclass that reports the template string passed to its constructor.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.analytics.Event

class DocRecognitionIdentified(private val template: String): Event(2) {
    /**
     * Returns a fresh one-entry map keyed "template" on every call.
     */
    override fun getAttributes(): Map<String, Any> {
        return mapOf("template" to template)
    }
}
