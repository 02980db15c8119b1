/*
 * Event at version 2 with two string attributes, "mode" and "orientation", each passed through
 * unchanged from the constructor.
 */
package com.lordabex.onboarding.events.new_.doccapture.action

import com.lordabex.onboarding.analytics.Event

internal class DocCaptureOrientationSwitched(
        private val mode: String,
        private val orientation: String
): Event(
    version = 2
) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "mode" to mode,
            "orientation" to orientation
        )
    }
}
