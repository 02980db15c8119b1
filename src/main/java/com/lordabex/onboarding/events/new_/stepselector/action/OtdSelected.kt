/*
 * Analytics event built with 2; getAttributes reports only status under the key "status".
 */
package com.lordabex.onboarding.events.new_.stepselector.action

import com.lordabex.onboarding.analytics.Event

class OtdSelected(private val status: String): Event(2) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "status" to status
        )
    }
}
