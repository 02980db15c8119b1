/*
 * An Event subclass that carries one error string, fixed when constructed.
 */
package com.lordabex.onboarding.events.new_.selfiecapture.debug

import com.lordabex.onboarding.analytics.Event

/*
SELFIE DEBUG EVENTS
 */
class SelfieFaceDetectorFailed(private val error: String): Event(2) {
    /**
     * Returns a single-entry map that puts the error text under "error".
     */
    override fun getAttributes(): Map<String, Any> {
        return mapOf("error" to error)
    }
}
