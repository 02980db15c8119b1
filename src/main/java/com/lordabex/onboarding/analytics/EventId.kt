/*
 * Wraps a random UUID string that serves as each event's id.
 */
package com.lordabex.onboarding.analytics

import java.util.UUID

class EventId(val value: String) {
    companion object {
        fun create(): EventId {
            return EventId(UUID.randomUUID().toString())
        }
    }
}
