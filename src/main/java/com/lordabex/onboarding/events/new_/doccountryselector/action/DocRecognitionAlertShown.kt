/*
 * An Event subclass that carries one alert feedback string, fixed at construction.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.analytics.Event

class DocRecognitionAlertShown(private val alertFeedback: String): Event(2) {
    /**
     * Builds a single-entry map under the key "alert_feedback" each call.
     */
    override fun getAttributes(): Map<String, Any> {
        return mapOf("alert_feedback" to alertFeedback)
    }
}
