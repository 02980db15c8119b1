/*
 * Event at version 2 whose one attribute, "screen", holds the screen string given by the caller.
 */
package com.lordabex.onboarding.events.new_.common.action

import com.lordabex.onboarding.analytics.Event

internal class BackPressed(
    private val screen: String
): Event(
    version = 2
) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "screen" to screen
        )
    }
}
