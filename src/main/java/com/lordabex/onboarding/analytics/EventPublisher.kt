/*
 * Contract for sending an Event; implementations either log it or post it over HTTP.
 */
package com.lordabex.onboarding.analytics

interface EventPublisher {
    fun publish(event: Event)
}
