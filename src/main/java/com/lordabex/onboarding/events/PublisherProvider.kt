/*
 * Picks the event publisher by type: alice gives an OkHttpPublisher built from the user token and
 * the onboarding base URL plus "user/event", and any other type gives a FakeEventPublisher that
 * only logs.
 */
package com.lordabex.onboarding.events

import com.lordabex.onboarding.AliceUrl

class PublisherProvider {
    companion object {
        fun get(userToken: String, type: EventPublisherType): IEventPublisher {
            return if (type == EventPublisherType.alice)
                okHttpPublisher(userToken) else fake()
        }

        private fun fake(): IEventPublisher {
            return FakeEventPublisher()
        }

        private fun okHttpPublisher(userToken: String): IEventPublisher {
            val endPoint = AliceUrl.onboarding + "user/event"
            return OkHttpPublisher(userToken, endPoint)
        }
    }
}
