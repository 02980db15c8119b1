/*
 * Classifies a camera frame with AiDocumentDetector and reports whether it is a confident document
 * match. detect stores the callback, converts the YUV bytes to a bitmap using the frame metadata,
 * crops it to the region of interest and hands it to the detector. A returned outcome becomes a
 * success whose flag is set only for the DOCUMENT category at or above the score threshold; both
 * outcomes carry the prediction and confidence. Errors from the detector's error callback, or
 * thrown during conversion or the process call, are logged and reported as Failure.
 */
package com.lordabex.onboarding.documentdetector.impl

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.lordabex.onboarding.documentdetector.api.DetectionResult
import com.lordabex.onboarding.documentdetector.api.DetectionSuccess
import com.lordabex.onboarding.documentdetector.api.DetectorError
import com.lordabex.onboarding.documentdetector.api.DocumentDetector
import com.lordabex.onboarding.documentdetector.api.DocumentDetectorConfig
import com.lordabex.onboarding.documentdetector.api.Failure
import com.lordabex.onboarding.documentdetector.api.Result
import com.lordabex.onboarding.vision.DetectionOutcome
import com.lordabex.onboarding.vision.ImageCropper
import com.lordabex.onboarding.document2.AiDocumentDetector
import com.lordabex.onboarding.document2.DetectionCategory

class MLKitDocumentDetector(documentDetectorConfig: DocumentDetectorConfig, context: Context) : DocumentDetector {

    private var callback: ((result: Result<DetectionResult, Error>) -> Unit)? = null
    private var config: DocumentDetectorConfig? = null
    private var detector: AiDocumentDetector? = null
    /**
     * A DOCUMENT prediction at 0.97 reports false; at 0.98 or above it reports true.
     */
    private val scoreThreshold: Float = 0.98f;

    init {
        config = documentDetectorConfig
        detector = AiDocumentDetector(context)
    }

    private fun reportError(result: Exception) {
        Log.e("MLKitDocumentDS", result.toString())
        callback?.let { it(Failure(DetectorError(result.message))) }
    }

    private fun reportResult(result: DetectionOutcome) {
        // Fully qualified because the api DetectionResult already uses that simple name in this
        // file.
        val detMLkitResult = result as com.lordabex.onboarding.document2.DetectionResult
        callback?.let {
            if (detMLkitResult.prediction == DetectionCategory.DOCUMENT && detMLkitResult.confidence >= scoreThreshold) {
                it(DetectionSuccess(DetectionResult(true, detMLkitResult.prediction, detMLkitResult.confidence)))
            } else {
                it(DetectionSuccess(DetectionResult(false, detMLkitResult.prediction, detMLkitResult.confidence)))
            }
        }
    }

    private fun cropImage(image: ByteArray): Bitmap {
        var bmp = ImageCropper.yuvToBitmap(image, config?.frameMetadata)
        bmp = ImageCropper.cropBitmap(bmp, config?.regionOfInterest)
        return bmp
    }

    override fun detect(image: ByteArray, callback: (result: Result<DetectionResult, Error>) -> Unit) {
        this.callback = callback
        try {
            detector?.process(cropImage(image), { result: DetectionOutcome ->
                reportResult(result)
            }, { error: Exception ->
                reportError(error)
            })
        }
        catch (e : Exception) {
          // Catches exceptions thrown synchronously by the crop or by process, sending them to the
          // same callback as asynchronous errors.
          reportError(e)
        }
    }

    companion object {
    }
}
