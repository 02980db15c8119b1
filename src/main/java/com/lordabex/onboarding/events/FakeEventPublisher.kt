/*
 * Publisher that sends nothing, only writing each event's JSON to the Android log.
 */
package com.lordabex.onboarding.events

import android.util.Log

class FakeEventPublisher : IEventPublisher {
    override fun publish(event: Event) {
        Log.i("FakeEventPublisher", "Published")
        Log.i("FakeEventPublisher", event.toJson())
    }
}
