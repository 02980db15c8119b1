/*
 * Contract for submitting raw frames with metadata, or bitmaps, for detection; results and errors
 * arrive through callbacks.
 */
package com.lordabex.onboarding.mlkit

import android.graphics.Bitmap

interface VisionImageProcessor {
    fun process(data: ByteArray, frameMetadata: FrameMetadata, callback: (results: MlKitProcessorResult) -> Unit, error: (e: Exception) -> Unit)
    fun process(bitmap: Bitmap, callback: (results: MlKitProcessorResult) -> Unit, error: (e: Exception) -> Unit)
    fun stop()
}
