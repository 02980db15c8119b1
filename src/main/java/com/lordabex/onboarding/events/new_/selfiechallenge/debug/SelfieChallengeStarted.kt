/*
 * Analytics event built with 2; getAttributes reports the challenge integer under the single key
 * "challenge".
 */
package com.lordabex.onboarding.events.new_.selfiechallenge.debug

import com.lordabex.onboarding.analytics.Event

class SelfieChallengeStarted(private val challenge: Int): Event(2) {
    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "challenge" to challenge
        )
    }
}
