/*
 * Event at version 2 with two attributes: "detections_type_counter", a map from string to count,
 * and "alert_feedback", a string.
 */
package com.lordabex.onboarding.events.new_.doccapture.debug

import com.lordabex.onboarding.analytics.Event

internal class DocAutoAlertShown(
        private val detectionsTypeCounter: HashMap<String,Int>,
        private val alertFeedback: String
) : Event(
    version = 2
) {
    override fun getAttributes(): Map<String, Any> {
        // The caller's HashMap is stored by reference, so later edits to it appear in this map.
        return mapOf(
            "detections_type_counter" to detectionsTypeCounter,
            "alert_feedback" to alertFeedback
        )
    }
}
