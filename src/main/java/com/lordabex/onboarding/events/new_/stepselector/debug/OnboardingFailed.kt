/*
 * Analytics event that forwards the caller's eventVersion to Event; getAttributes reports the
 * error string under the key "error".
 */
package com.lordabex.onboarding.events.new_.stepselector.debug

import com.lordabex.onboarding.analytics.Event

class OnboardingFailed(private val error: String, eventVersion: Int): Event(eventVersion) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "error" to error
        )
    }
}
