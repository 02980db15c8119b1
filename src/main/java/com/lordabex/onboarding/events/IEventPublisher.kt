/*
 * One-method sink that events are handed to for delivery or logging.
 */
package com.lordabex.onboarding.events

interface IEventPublisher {
    fun publish(event: Event)
}
