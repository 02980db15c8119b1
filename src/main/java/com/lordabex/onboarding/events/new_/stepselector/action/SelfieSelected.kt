/*
 * Analytics event built with 2; getAttributes reports selfieType under "selfie_type" and status
 * under "status", both unchanged.
 */
package com.lordabex.onboarding.events.new_.stepselector.action

import com.lordabex.onboarding.analytics.Event

class SelfieSelected(private val selfieType: String, private val status: String): Event(2) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "selfie_type" to selfieType,
            "status" to status
        )
    }
}
