/*
 * Holds one process-wide publisher, which stays null until setInstance or a direct field write
 * assigns it.
 */
package com.lordabex.onboarding.analytics

open class EventPublisherRegistry {
    companion object {
        /**
         * Exposed to Java callers as a plain static field.
         */
        @JvmField
        var instance: EventPublisher? = null

        fun getInstance(): EventPublisher? = instance

        fun setInstance(publisher: EventPublisher?) {
            instance = publisher
        }
    }
}
