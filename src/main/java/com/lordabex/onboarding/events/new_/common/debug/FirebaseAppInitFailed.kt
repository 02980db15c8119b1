/*
 * Event at version 2 holding one error string, which getAttributes returns under "error".
 */
package com.lordabex.onboarding.events.new_.common.debug

import com.lordabex.onboarding.analytics.Event

internal class FirebaseAppInitFailed(
        private val error : String
) : Event(
    version = 2
) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
                "error" to error
        )
    }
}
