/*
 * Runs a callback once after a delay on the handler's thread. startTimer stores the callback and
 * posts the task durationSeconds later, so 1.5 becomes 1500 ms; when the timer expires, any
 * still-pending posts of the task are removed.
 */
package com.lordabex.onboarding.capture

import android.os.Handler

class TimeoutTimer(private val durationSeconds: Double) {

    private val handler = Handler()
    private var timeoutTask: Runnable? = null
    private var callback: (() -> Unit)? = null
    private var counter: Int = 1000000

    init {
        timeoutTask = Runnable { onTimerExpired() }
    }

    private fun onTimerExpired() {
        callback?.invoke()
        handler.removeCallbacks(timeoutTask!!)
    }

    fun startTimer(callback: () -> Unit) {
        this.callback = callback
        handler.postDelayed(timeoutTask!!, (durationSeconds * 1000).toLong())
    }
}
