/*
 * Event at version 2 whose getAttributes returns a one-entry map from "error" to the error text.
 */
package com.lordabex.onboarding.events.new_.common.debug

import com.lordabex.onboarding.analytics.Event

internal class FirebaseDownloadModelFailed(
        private val error: String
) : Event(
    version = 2
) {

    override fun getAttributes(): Map<String, Any> {
        return mapOf(
                "error" to error
        )
    }
}
