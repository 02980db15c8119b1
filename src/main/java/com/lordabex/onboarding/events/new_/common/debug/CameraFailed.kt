/*
 * Event at version 2 that reports the given error text under the key "error".
 */
package com.lordabex.onboarding.events.new_.common.debug

import com.lordabex.onboarding.analytics.Event

internal class CameraFailed(
    private val error: String
): Event(
    version = 2
) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "error" to error
        )
    }
}
