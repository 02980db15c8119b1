/*
 * Decides whether a document is in place by running face detection and text recognition on the
 * same frame and judging the two results together. process stores the callback and starts both
 * processors; each successful result is appended to its list and triggers a check, which evaluates
 * only once both lists hold at least one result. The newest face and text results go to the guides
 * manager with the configured side and faceInFront property, both lists are then cleared, and the
 * callback receives detected true only for UX_RECT_OK. A processor error is reported as a Failure
 * and leaves the lists as they are.
 */
package com.lordabex.onboarding.services.documentdetector.infrastructure

import android.content.Context
import com.lordabex.onboarding.mlkit.facedetection.FaceDetectorProcessor
import com.lordabex.onboarding.mlkit.facedetection.FaceResult
import com.lordabex.onboarding.mlkit.textrecognition.TextRecognitionProcessor
import com.lordabex.onboarding.mlkit.textrecognition.TextResult
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorConfig
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorError
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorResult
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorService
import com.lordabex.onboarding.services.documentdetector.domain.Failure
import com.lordabex.onboarding.services.documentdetector.domain.Success
import com.lordabex.onboarding.ux.UXGuidesManager
import com.lordabex.onboarding.ux.UXRectGuidesReference

class FaceTextDocumentDetectorService(documentDetectorConfig:  DocumentDetectorConfig, context: Context) : DocumentDetectorService {

    private var faceDetectionProcessor: FaceDetectorProcessor? = FaceDetectorProcessor(context)
    private var textRecognitionProcessor: TextRecognitionProcessor? = TextRecognitionProcessor(context)
    private val faceResults = arrayListOf<FaceResult>()
    private val textResults = arrayListOf<TextResult>()
    private var documentDetectorConfig: DocumentDetectorConfig? = documentDetectorConfig
    private var uxGuidesManager: UXGuidesManager? =
            UXGuidesManager(documentDetectorConfig.regionOfInterest, context)
    /**
     * Replaced on every process call, so a result that completes after a later call is delivered
     * to the newest callback.
     */
    private var callback: (
            (com.lordabex.onboarding.services.documentdetector.domain.Result<DocumentDetectorResult, out Error>) -> Unit
    )? = null

    override fun process(
            image: ByteArray,
            callback: (
                    com.lordabex.onboarding.services.documentdetector.domain.Result<DocumentDetectorResult, out Error>
            ) -> Unit
    ) {
        this.callback = callback
        detectFaces(image)
        recognizeText(image)
    }

    private fun detectFaces(image: ByteArray) {
        // frameMetadata must be set in the config; the !! throws before the processor is called if
        // it is null.
        faceDetectionProcessor?.process(
                image,
                documentDetectorConfig?.frameMetadata!!,
                {
                    // Results are cleared once a face and a text result have been evaluated
                    // together, so each evaluation needs a new result of each kind.
                    faceResults.add(it as FaceResult)
                    checkDetectionResult()
                },
                {
                    // An error from either processor is reported at once, while any result already
                    // stored stays in its list and may be paired with the next result of the other
                    // kind.
                    callback?.invoke(Failure(DocumentDetectorError(it.message)))
                }
        )
    }

    private fun recognizeText(image: ByteArray) {
        textRecognitionProcessor?.process(
                image,
                documentDetectorConfig?.frameMetadata!!,
                {
                    textResults.add(it as TextResult)
                    checkDetectionResult()
                },
                {
                    callback?.invoke(Failure(DocumentDetectorError(it.message)))
                }
        )
    }

    private fun checkDetectionResult() {
        // Example: results arrive as face, face, text; the first two checks do nothing, the third
        // evaluates the second face with the text, and the clear drops the first face.
        if (faceResults.isNotEmpty() &&
                        textResults.isNotEmpty()
        ) {
            val uxRectReference =
                    uxGuidesManager?.evaluateDocument(
                            side = documentDetectorConfig?.side,
                            faceResult = faceResults.last(),
                            textResult = textResults.last(),
                            documentProperties = documentDetectorConfig?.documentProperties!!.faceInFront,
                    )!!
            faceResults.clear()
            textResults.clear()
            if (uxRectReference == UXRectGuidesReference.UX_RECT_OK) {
                callback?.invoke(Success(DocumentDetectorResult(detected = true)))
            } else {
                callback?.invoke(Success(DocumentDetectorResult(detected = false)))
            }
        }
    }
}
