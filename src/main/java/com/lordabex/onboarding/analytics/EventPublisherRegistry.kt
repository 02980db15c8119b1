package com.lordabex.onboarding.analytics

open class EventPublisherRegistry {
    companion object {
        /**
         * Global publisher; it stays null until set, and callers must handle that case.
         */
        var instance: EventPublisher? = null
    }
}
