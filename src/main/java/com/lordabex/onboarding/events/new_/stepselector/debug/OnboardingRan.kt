/*
 * Analytics event that forwards the caller's eventVersion to Event; getAttributes nests the whole
 * config map under the single key "config".
 */
package com.lordabex.onboarding.events.new_.stepselector.debug

import com.lordabex.onboarding.analytics.Event

class OnboardingRan(private val config: Map<String, Any>, eventVersion: Int): Event(eventVersion) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "config" to config
        )
    }
}
