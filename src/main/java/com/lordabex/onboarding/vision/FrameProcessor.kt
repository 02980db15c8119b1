/*
 * Feeds frames to a subclass's detect with at most one in flight per input kind; bitmaps and NV21
 * byte arrays each have their own processing and pending slots. A new frame replaces whatever is
 * pending and starts only when nothing is processing. After a success, onSuccess gets the results
 * and the pending frame is taken next, so of the frames arriving during one detection only the
 * latest runs. A failure calls the error callback and empties the processing slot without starting
 * the pending frame.
 */
package com.lordabex.onboarding.vision

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

abstract class FrameProcessor<T> (context: Context) : Processor {
    private val activityManager: ActivityManager

    /**
     * After stop, the next frame taken into the processing slot is left there unrun, so later
     * calls only replace the pending frame.
     */
    private var stopped = false

    /**
     * Shared by both pipelines and overwritten on each call, so a failure reports to the callback
     * passed last.
     */
    private lateinit var errorCallback: (Exception) -> Unit

    private var pendingBitmap: Bitmap? = null
    private var processingBitmap: Bitmap? = null

    init {
        activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    private fun processBitmap(
        bitmap: Bitmap,
        callback: (DetectionOutcome) -> Unit
    ) {
        // Bitmaps are taken as upright, with rotation 0 and stride 0, at the bitmap's own size.
        val inputImage = InputImage.fromBitmap(bitmap, 0)
        val frameMetadata =
            FrameMetadata.FrameMetadataBuilder().setWidth(bitmap.width).setHeight(bitmap.height).setRotation(0)
                .setStride(0).build()
        detectImage(inputImage, frameMetadata, callback)
    }

    private fun processByteArray(
        data: ByteArray,
        frameMetadata: FrameMetadata,
        callback: (DetectionOutcome) -> Unit
    ) {
        // The byte array is read as NV21 at the metadata's width, height and rotation.
        val inputImage = InputImage.fromByteArray(
            data,
            frameMetadata.width,
            frameMetadata.height,
            frameMetadata.rotation,
            InputImage.IMAGE_FORMAT_NV21
        )
        detectNv21Image(inputImage, frameMetadata, callback)
    }

    @Synchronized
    private fun processPendingBitmap(
        callback: (DetectionOutcome) -> Unit
    ) {
        // With nothing pending this sets the processing slot to null, which lets the next call
        // start at once.
        processingBitmap = pendingBitmap
        pendingBitmap = null
        if (processingBitmap != null && !stopped) processBitmap(processingBitmap!!, callback)
    }

    private var processingData: ByteArray? = null
    private var processingMetadata: FrameMetadata? = null

    private var pendingData: ByteArray? = null
    private var pendingMetadata: FrameMetadata? = null

    @Synchronized
    private fun processPendingData(callback: (DetectionOutcome) -> Unit) {
        processingData = pendingData
        processingMetadata = pendingMetadata

        pendingData = null
        pendingMetadata = null

        if (processingData != null && processingMetadata != null && !stopped) processByteArray(
            processingData!!,
            processingMetadata!!,
            callback
        )
    }

    private fun detectImage(
        image: InputImage,
        frameMetadata: FrameMetadata,
        callback: (DetectionOutcome) -> Unit
    ) {
        detect(image)
            .addOnSuccessListener { results: T ->
                onSuccess(results, frameMetadata, callback)
                // The pending frame runs with this frame's callback, not the one passed when it
                // was queued.
                processPendingBitmap(callback)
            }
            .addOnFailureListener { e: Exception ->
                errorCallback(e)
                // A frame already waiting is not started here; the next process call replaces it
                // and starts its own.
                processingBitmap = null
                Log.e(TAG, e.toString())
                onFailure(e)
            }
    }

    private fun detectNv21Image(
        image: InputImage,
        frameMetadata: FrameMetadata,
        callback: (DetectionOutcome) -> Unit
    ) {
        detect(image)
            .addOnSuccessListener { results: T ->
                onSuccess(results, frameMetadata, callback)
                processPendingData(callback)
            }
            .addOnFailureListener { e: Exception ->
                errorCallback(e)
                processingData = null
                processingMetadata = null
                Log.e(TAG, e.toString())
                onFailure(e)
            }
    }

    // synchronized required to negate any possible race condition
    @Synchronized
    override fun process(
        bitmap: Bitmap,
        callback: (DetectionOutcome) -> Unit,
        error: (Exception) -> Unit
    ) {
        errorCallback = error
        pendingBitmap = bitmap
        // For example, frames B and C arriving while A runs leave only C, which starts when A
        // succeeds.
        if (processingBitmap == null) processPendingBitmap(callback)
    }

    // synchronized required to negate any possible race condition
    @Synchronized
    fun processData(
        data: ByteArray,
        frameMetadata: FrameMetadata,
        callback: (DetectionOutcome) -> Unit,
        error: (Exception) -> Unit
    ) {
        errorCallback = error
        pendingData = data
        pendingMetadata = frameMetadata
        if (processingData == null && processingMetadata == null) processPendingData(callback)
    }

    open fun stop() {
        stopped = true
    }

    /**
     * A failed task runs errorCallback, clears the processing slot and then calls onFailure.
     */
    protected abstract fun detect(image: InputImage): Task<T>
    protected abstract fun onSuccess(
        result: T,
        frameMetadata: FrameMetadata,
        callback: (DetectionOutcome) -> Unit
    )
    protected abstract fun onFailure(e: Exception)

    companion object {
        private const val TAG = "VisionProcessorBase"
    }
}
