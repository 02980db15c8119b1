/*
 * Decides whether a camera frame shows an acceptable card by running face detection and text
 * recognition on the same bytes and combining the two results. detect stores the caller's callback
 * and starts both processors; each processor's success callback appends to its own list and calls
 * emitIfReady. When both lists hold a result, the newest of each goes to QualityChecker with the
 * configured side and whether the front has a face. The lists are then cleared, and the callback
 * receives a success whose flag is true only for UX_RECT_OK. An error from either processor is
 * passed on as a Failure.
 */
package com.lordabex.onboarding.documentdetector.impl

import android.content.Context
import com.lordabex.onboarding.documentdetector.api.DetectionResult
import com.lordabex.onboarding.documentdetector.api.DetectionSuccess
import com.lordabex.onboarding.documentdetector.api.DetectorError
import com.lordabex.onboarding.documentdetector.api.DocumentDetector
import com.lordabex.onboarding.documentdetector.api.DocumentDetectorConfig
import com.lordabex.onboarding.documentdetector.api.Failure
import com.lordabex.onboarding.documentdetector.api.Result
import com.lordabex.onboarding.guide.CaptureFeedback
import com.lordabex.onboarding.guide.QualityChecker
import com.lordabex.onboarding.vision.DetectionOutcome
import com.lordabex.onboarding.vision.face.FaceDetectorProcessor
import com.lordabex.onboarding.vision.face.FaceResult
import com.lordabex.onboarding.vision.text.TextRecognitionProcessor
import com.lordabex.onboarding.vision.text.TextResult

class FaceTextDocumentDetector(documentDetectorConfig: DocumentDetectorConfig, context: Context) : DocumentDetector {

    /**
     * Replaced on every detect call, so results still arriving from an earlier frame go to the
     * latest callback.
     */
    private var callback: ((result: Result<DetectionResult, Error>) -> Unit)? = null
    /**
     * Results are cleared once a face and a text result have been evaluated together, so each
     * evaluation needs a new result of each kind.
     */
    private var faceResults = ArrayList<FaceResult>()
    private var textResults = ArrayList<TextResult>()
    private var faceDetector: FaceDetectorProcessor? = null
    private var textDetector: TextRecognitionProcessor? = null
    private var config: DocumentDetectorConfig? = null
    private var processor: QualityChecker? = null

    init {
        faceDetector = FaceDetectorProcessor(context)
        textDetector = TextRecognitionProcessor(context)
        config = documentDetectorConfig
        processor = QualityChecker(documentDetectorConfig.regionOfInterest, context)
    }

    // Reports only once both a face and a text result are available.
    private fun emitIfReady() {
        // Both lists are cleared after each report, so a report needs a new result of each kind.
        if (!faceResults.isNullOrEmpty() && !textResults.isNullOrEmpty()) {
            // Uses the newest of each kind: after arrivals face, face, text, the single check
            // pairs the second face with the text.
            val isCorrect = processor?.checkByCardSide(config?.side, faceResults.last(),textResults.last(), config!!.documentProperties.frontHasFace)!! == CaptureFeedback.UX_RECT_OK
            faceResults.clear()
            textResults.clear()

            // Only the flag is set; category and confidence stay null for this detector.
            if (isCorrect) {
                callback?.let { result ->
                    result(DetectionSuccess(DetectionResult(true)))
                }
            } else {
                callback?.let { result ->
                    result(DetectionSuccess(DetectionResult(false)))
                }
            }
        }
    }

    private fun detectFaces(image: ByteArray) {
        faceDetector?.processData(image, config?.frameMetadata!!, { faceResult: DetectionOutcome ->
            faceResults.add(faceResult as FaceResult)
            emitIfReady()
        }, { error: Exception ->
            callback?.let { it(Failure(DetectorError(error.message))) }
        })
    }

    private fun detectText(image: ByteArray) {
        textDetector?.processData(image, config?.frameMetadata!!, { textResult: DetectionOutcome ->
            textResults.add(textResult as TextResult)
            emitIfReady()
        }, { error: Exception ->
            callback?.let { it(Failure(DetectorError(error.message))) }
        })
    }

    override fun detect(image: ByteArray, callback: (result: Result<DetectionResult, Error>) -> Unit) {
        this.callback = callback
        // Both processors receive the same byte array, and their results may arrive in either
        // order.
        detectFaces(image)
        detectText(image)
    }
}
