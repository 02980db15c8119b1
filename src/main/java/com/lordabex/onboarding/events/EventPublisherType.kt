/*
 * alice makes PublisherProvider build an OkHttpPublisher; fake gives FakeEventPublisher.
 */
package com.lordabex.onboarding.events

enum class EventPublisherType {
    fake,
    alice
}
