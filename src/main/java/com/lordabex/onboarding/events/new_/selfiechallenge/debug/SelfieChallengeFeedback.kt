/*
 * Analytics event built with 2 that reports three collections as given, under the keys
 * selfieDetections, documentDetections and user_feedback. mapOf keeps references to the caller's
 * maps and list, so later changes to them show up in these attributes.
 */
package com.lordabex.onboarding.events.new_.selfiechallenge.debug

import com.lordabex.onboarding.analytics.Event

class SelfieChallengeFeedback(
    private val selfieDetections: HashMap<String, Int>,
    private val documentDetections: HashMap<String, Int>,
    private val userFeedback: List<HashMap<String, Any>>
): Event(2) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "selfieDetections" to selfieDetections,
            "documentDetections" to documentDetections,
            "user_feedback" to userFeedback
        )
    }
}
