/*
 * Event at version 2 with two attributes: "type" holds the command type and "error" holds the
 * error text.
 */
package com.lordabex.onboarding.events.new_.commands.debug

import com.lordabex.onboarding.analytics.Event

internal class OnboardingCommandFailed(
    private val commandType: String,
    private val error: String
) : Event(version = 2) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "type" to commandType,
            "error" to error
        )
    }
}
