/*
 * Calls a supplied callback once a fixed recording time has elapsed, using a Handler timer.
 */
package com.lordabex.onboarding.di

import android.os.Handler

class VideoRecordingManager(private val timeVideoRecorderTimer: Double,) {

    private val videoRecorderTimer = Handler()
    private var callbackStop: (() -> Unit)? = null
    private var minSizeAvailableToSaveVideo = 1000000

    fun startRecordingVideo(callback: () -> Unit) {
        callbackStop = callback
        // Seconds become milliseconds, e.g. 5.0 gives a 5000 ms delay.
        videoRecorderTimer.postDelayed(stopRecordingVideoRunnable, (timeVideoRecorderTimer * 1000).toLong())
    }

    private val stopRecordingVideoRunnable = Runnable { stopRecordingVideo() }

    private fun stopRecordingVideo() {
        callbackStop?.let { it() }
        // Drops any still-pending post of the runnable.
        videoRecorderTimer.removeCallbacks(stopRecordingVideoRunnable)
    }
}
