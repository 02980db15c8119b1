/*
 * Event at version 2 carrying only the command type, returned under the key "type".
 */
package com.lordabex.onboarding.events.new_.commands.debug

import com.lordabex.onboarding.analytics.Event

internal class OnboardingCommandSucceeded(
    private val commandType: String
) : Event(version = 2) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "type" to commandType
        )
    }
}
