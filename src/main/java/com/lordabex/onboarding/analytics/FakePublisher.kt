/*
 * Replaces HTTP publishing by logging each event's JSON to logcat.
 */
package com.lordabex.onboarding.analytics

import android.util.Log

class FakePublisher : EventPublisher {
    override fun publish(event: Event) {
        Log.i("FakeEventPublisher", "Published")
        Log.i("FakeEventPublisher", event.toJson())
    }
}
