/*
 * Builds the publisher for crash events.
 */
package com.lordabex.onboarding.uncaugthexception

import com.lordabex.onboarding.ApiEndpoints

internal class UncaughtExceptionPublisher {
    companion object {
        private val publisherType = EventPublisherType.alice

        fun create(userToken: String): IUncaughtExceptionPublisher {
            return createPublisher(userToken)
        }

        private fun createPublisher(userToken: String): IUncaughtExceptionPublisher {
            // The endpoint uses the general API base, not the sandbox one, with "user/event"
            // appended.
            val eventUrl =
                ApiEndpoints.apiBaseUrl + "user/event"
            // Each call returns a new OkHttpPublisher bound to the given user token.
            return OkHttpPublisher(userToken=userToken, eventUrl=eventUrl)

        }

    }
}
