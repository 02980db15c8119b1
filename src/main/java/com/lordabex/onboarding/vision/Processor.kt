/*
 * Contract for taking a bitmap frame with result and error callbacks.
 */
package com.lordabex.onboarding.vision

import android.graphics.Bitmap

interface Processor {
    fun process(
        bitmap: Bitmap,
        callback: (DetectionOutcome) -> Unit,
        error: (Exception) -> Unit
    )
}
