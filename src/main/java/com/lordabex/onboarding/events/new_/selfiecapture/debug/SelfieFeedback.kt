/*
 * An Event subclass that carries a counter map and a list of feedback maps, exposing both as
 * attributes.
 */
package com.lordabex.onboarding.events.new_.selfiecapture.debug

import com.lordabex.onboarding.analytics.Event

class SelfieFeedback(
        private val detectionsTypeCounter: HashMap<String, Int>,
        private val userFeedback: List<HashMap<String, Any>>
): Event(2) {
    /**
     * Puts the stored map and list into the result by reference, so changes made to them after
     * construction show up here.
     */
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
                "detections_type_counter" to detectionsTypeCounter,
                "user_feedback" to userFeedback
        )
    }
}
