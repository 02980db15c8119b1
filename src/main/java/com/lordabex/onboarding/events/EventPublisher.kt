/*
 * Holds one process-wide IEventPublisher; getInstance returns null until setInstance is called,
 * and a later call replaces it.
 */
package com.lordabex.onboarding.events

open class EventPublisher private constructor() {
    companion object {
        private var instance: IEventPublisher? = null

        fun setInstance(instance: IEventPublisher) {
            this.instance = instance
        }

        fun getInstance(): IEventPublisher? {
            return instance
        }
    }
}
