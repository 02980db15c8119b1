/*
 * Decides whether a frame shows a document using a single document processor. process stores the
 * callback, decodes the image bytes into a bitmap with the frame metadata, crops it to the
 * configured region of interest and hands it to the processor. A DOCUMENT prediction at or above
 * the 0.98 threshold is reported as detected; any other prediction is still a Success, carrying
 * the prediction and probability with detected false. Processor errors and exceptions thrown while
 * starting the work both end in a logged Failure.
 */
package com.lordabex.onboarding.services.documentdetector.infrastructure

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.lordabex.onboarding.mlkit.BitmapUtils
import com.lordabex.onboarding.mlkit.MlKitProcessorResult
import com.lordabex.onboarding.mlkit.documentdetection.DocumentDetectorPrediction
import com.lordabex.onboarding.mlkit.documentdetection.DocumentDetectorProcessor
import com.lordabex.onboarding.mlkit.documentdetection.DocumentResult
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorConfig
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorError
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorResult
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorService
import com.lordabex.onboarding.services.documentdetector.domain.Failure
import com.lordabex.onboarding.services.documentdetector.domain.Success

class MLKitDocumentDetectorService(documentDetectorConfig: DocumentDetectorConfig, context: Context) :
    DocumentDetectorService {

    private var docDetectionProcessor: DocumentDetectorProcessor? = DocumentDetectorProcessor(context)
    private var documentDetectorConfig: DocumentDetectorConfig? = documentDetectorConfig
    private var callback: (
        (com.lordabex.onboarding.services.documentdetector.domain.Result<DocumentDetectorResult, out Error>) -> Unit
        )? = null

    /**
     * Inclusive cut-off: probability 0.98 counts as detected, 0.975 does not, and a non-DOCUMENT
     * prediction is never detected, even at 0.99.
     */
    private val docDetectionTh = 0.98f

    companion object {
        const val TAG = "MLKitDocumentDS"
    }

    override fun process(
        image: ByteArray,
        callback: (
            com.lordabex.onboarding.services.documentdetector.domain.Result<DocumentDetectorResult, out Error>
            ) -> Unit
    ) {
        this.callback = callback
        // The catch covers exceptions thrown before or during the processor call, including
        // decoding and cropping in preProcessDoc, and routes them to the same handler as the
        // processor's error callback.
        try {
            docDetectionProcessor?.process(preProcessDoc(image), { result ->
                docSuccessHandler(result)
            }, { e ->
                docErrorHandler(e)
            })
        } catch (e: Exception) {
            docErrorHandler(e)
        }
    }

    // Prepares the doc image to be processed
    private fun preProcessDoc(image: ByteArray): Bitmap {
        var maskImage = BitmapUtils.getBitmap(
            image,
            documentDetectorConfig?.frameMetadata
        )
        maskImage = BitmapUtils.cropBitmap(
            maskImage,
            documentDetectorConfig?.regionOfInterest
        )
        return maskImage
    }

    private fun docSuccessHandler(result: MlKitProcessorResult) {
        // The processor result is expected to be a DocumentResult; the cast throws for any other
        // type.
        val documentResult: DocumentResult = result as DocumentResult
        // detected only for DOCUMENT predictions reaching the threshold
        if(documentResult.prediction == DocumentDetectorPrediction.DOCUMENT && documentResult.probability >= docDetectionTh) {
            callback?.invoke(
                Success(
                    DocumentDetectorResult(detected = true, prediction = documentResult.prediction, probability = documentResult.probability)
                )
            )
        } else {
            callback?.invoke(
                Success(
                    DocumentDetectorResult(detected = false, prediction = documentResult.prediction, probability = documentResult.probability)
                )
            )
        }
    }

    private fun docErrorHandler(exception: Exception) {
        Log.e(TAG, exception.toString())
        // exception.message may be null, and it is passed on unchanged.
        callback?.invoke(Failure(DocumentDetectorError(exception.message)))
    }
}
