/*
 * Publishes a list of events one by one, in list order.
 */
@file:JvmName("IEventPublisherKt")

package com.lordabex.onboarding.events

fun IEventPublisher.publishEvents(events: List<Event>) {
    events.forEach {
        this.publish(it)
    }
}
