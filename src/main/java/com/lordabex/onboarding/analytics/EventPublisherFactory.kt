/*
 * Chooses the event publisher: alice gives an HTTP publisher bound to the user token and the event
 * endpoint, and any other type gives a logging fake.
 */
package com.lordabex.onboarding.analytics

import com.lordabex.onboarding.ApiEndpoints

class EventPublisherFactory {
    companion object {
        private fun createFake(): EventPublisher {
            return FakePublisher()
        }

        private fun createHttp(userToken: String): EventPublisher {
            // The strings are joined without a separator, so apiBaseUrl needs its trailing slash.
            val url = ApiEndpoints.apiBaseUrl + "user/event"
            return HttpEventPublisher(userToken, url)
        }

        fun create(userToken: String, type: PublisherType): EventPublisher {
            if (type == PublisherType.alice)
                return createHttp(userToken)
            else
                return createFake()
        }
    }
}
