/*
 * An Event subclass that reports the country string it was constructed with.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.analytics.Event

class DocCountrySelected(private val country: String): Event(2) {
    /**
     * Returns a new one-entry map keyed "country" on every call.
     */
    override fun getAttributes(): Map<String, Any> {
        return mapOf("country" to country)
    }
}
