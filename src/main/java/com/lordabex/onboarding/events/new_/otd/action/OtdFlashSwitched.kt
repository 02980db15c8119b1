/*
 * An Event subclass that reports one status string given at construction.
 */
package com.lordabex.onboarding.events.new_.otd.action

import com.lordabex.onboarding.analytics.Event

class OtdFlashSwitched(private val status: String): Event(2) {
    /**
     * Returns a one-entry map keyed "status" on each call.
     */
    override fun getAttributes(): Map<String, Any> {
        return mapOf("status" to status)
    }
}
