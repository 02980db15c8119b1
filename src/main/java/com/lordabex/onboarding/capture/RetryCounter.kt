/*
 * Keeps a count that callers can read but only increment and resetCount can change.
 */
package com.lordabex.onboarding.capture

class RetryCounter {

    private var attempts = 0

    var count = 0
        private set

    fun resetAttempts() {
        attempts = 0
    }

    fun resetCount() {
        count = 0
    }

    fun increment() {
        count++
    }
}
