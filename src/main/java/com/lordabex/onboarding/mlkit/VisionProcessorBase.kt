/*
 * Runs one ML Kit detection at a time per input kind and keeps only the newest pending input. Byte
 * frames and bitmaps each have a latest slot and a processing slot. process stores into latest and
 * starts work only when the processing slot is empty. When a detection completes, its listener
 * takes the next waiting input; if none is waiting, the processing slot becomes null and the path
 * goes idle. Subclasses supply detectInImage, onSuccess and onFailure.
 */
package com.lordabex.onboarding.mlkit

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

abstract class VisionProcessorBase<T>(context: Context) : VisionImageProcessor {

    private var activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    /**
     * Set by stop and checked only before a new detection begins; a detection already running
     * still delivers its result.
     */
    private var isShutdown = false

    /**
     * Newest frame not yet taken for detection; each process call overwrites it, so frames
     * arriving in between are dropped.
     */
    private var latestImage: ByteArray? = null

    private var latestImageMetaData: FrameMetadata? = null

    /**
     * Frame currently in detection; non-null means the frame path is busy.
     */
    private var processingImage: ByteArray? = null

    private var processingMetaData: FrameMetadata? = null

    /**
     * Bitmap counterpart of latestImage; processingBmp serves as the busy marker for the bitmap
     * path.
     */
    private var latestBmp: Bitmap? = null

    private var processingBmp: Bitmap? = null

    /**
     * Error callback from the most recent process call on either path; it is assigned before any
     * detection starts, so it is set when the listeners fire.
     */
    private lateinit var error: (e: Exception) -> Unit

    @Synchronized
    override fun process(data: ByteArray, frameMetadata: FrameMetadata, callback: (results: MlKitProcessorResult) -> Unit, error: (e: Exception) -> Unit) {
        this.error = error

        latestImage = data
        latestImageMetaData = frameMetadata
        // Starts work only when idle; otherwise the frame waits in latestImage until the current
        // detection finishes.
        if (processingImage == null && processingMetaData == null) {
            processLatestImage(callback)
        }
    }

    @Synchronized
    override fun process(bitmap: Bitmap, callback: (results: MlKitProcessorResult) -> Unit, error: (e: Exception) -> Unit) {
        this.error = error

        latestBmp = bitmap
        if (processingBmp == null) {
            processLatestBmp(callback)
        }
    }

    @Synchronized
    private fun processLatestImage(callback: (results: MlKitProcessorResult) -> Unit) {
        // Moves the waiting frame into the processing slot; with none waiting, both slots end up
        // null, marking the path idle. Example: if frames A, B and C arrive during one detection,
        // only C is processed next.
        processingImage = latestImage
        processingMetaData = latestImageMetaData
        latestImage = null
        latestImageMetaData = null

        // Once stopped, the taken frame stays in the processing slot, so later process calls only
        // overwrite latestImage and never start work.
        if (processingImage != null && processingMetaData != null && !isShutdown) {
            processImage(processingImage!!, processingMetaData!!, callback)
        }
    }

    @Synchronized
    private fun processLatestBmp(callback: (results: MlKitProcessorResult) -> Unit) {
        processingBmp = latestBmp
        latestBmp = null

        if (processingBmp != null && !isShutdown) {
            processBmp(processingBmp!!, callback)
        }
    }

    private fun processImage(data: ByteArray, frameMetadata: FrameMetadata, callback: (results: MlKitProcessorResult) -> Unit) {
        // Byte frames are read as NV21 using the caller's width, height and rotation.
        val frameImage = InputImage.fromByteArray(
            data,
            frameMetadata.getWidth(),
            frameMetadata.getHeight(),
            frameMetadata.getRotation(),
            ImageFormat.NV21
        )

        requestDetectInImage(frameImage, frameMetadata, callback)
    }

    private fun processBmp(bmp: Bitmap, callback: (results: MlKitProcessorResult) -> Unit) {

        val frameImage = InputImage.fromBitmap(bmp, 0)
        // Builds metadata from the bitmap's own size with rotation and camera facing 0, so
        // onSuccess receives FrameMetadata on both paths.
        val frameMetadata = FrameMetadata.Builder()
            .setWidth(bmp.width)
            .setHeight(bmp.height)
            .setRotation(0)
            .setCameraFacing(0)
            .build()

        requestDetectInBmp(frameImage, frameMetadata, callback)
    }

    private fun requestDetectInImage(image: InputImage, metadata: FrameMetadata, callback: (results: MlKitProcessorResult) -> Unit) {
        detectInImage(image).addOnSuccessListener { result: T ->
            onSuccess(result, metadata, callback)
            // Chains into the next waiting frame, or leaves the path idle if none arrived during
            // detection.
            processLatestImage(callback)
        }.addOnFailureListener { e: Exception ->
            error(e)
            Log.e(TAG, e.toString())
            onFailure(e)
            // Failure also advances to the next frame, so a failed detection does not stall the
            // frame path.
            processLatestImage(callback)
        }
    }

    private fun requestDetectInBmp(image: InputImage, metadata: FrameMetadata, callback: (results: MlKitProcessorResult) -> Unit) {
        detectInImage(image).addOnSuccessListener { result: T ->
            onSuccess(result, metadata, callback)
            processLatestBmp(callback)
        }.addOnFailureListener { e: Exception ->
            error(e)
            // On failure the bitmap path only clears its slot; a waiting bitmap is not started
            // until the next process call.
            processingBmp = null
            Log.e(TAG, e.toString())
            onFailure(e)
        }
    }

    override fun stop() {
        // Does not cancel a running task; it only prevents new detections from starting.
        isShutdown = true
    }

    protected abstract fun detectInImage(image: InputImage): Task<T>
    protected abstract fun onSuccess(results: T, frameMetadata: FrameMetadata, callback: (results: MlKitProcessorResult) -> Unit)
    protected abstract fun onFailure(e: Exception)

    companion object {
        const val TAG = "VisionProcessorBase"
    }
}
