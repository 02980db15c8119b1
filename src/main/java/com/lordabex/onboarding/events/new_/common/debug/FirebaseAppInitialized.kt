/*
 * Event at version 2 with a "description" attribute; the key is present even when no description
 * is passed.
 */
package com.lordabex.onboarding.events.new_.common.debug

import com.lordabex.onboarding.analytics.Event

internal class FirebaseAppInitialized(
        private val description: String = ""
) : Event(
    version = 2
) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
                "description" to description
        )
    }
}
