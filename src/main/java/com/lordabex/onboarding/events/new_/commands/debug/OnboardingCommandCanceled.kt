/*
 * Event at version 2 whose single attribute maps "type" to the command type passed in.
 */
package com.lordabex.onboarding.events.new_.commands.debug

import com.lordabex.onboarding.analytics.Event

internal class OnboardingCommandCanceled(
    private val commandType: String
) : Event(version = 2) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "type" to commandType
        )
    }
}
