/*
 * Routes camera frames through face or document detection depending on the capture stage and turns
 * each detector result into user feedback and a capture trigger for the delegate. process picks a
 * preprocessing step, a detector and a pair of handlers for the stage, and the detector calls back
 * into the success or error handler. Both stages share rectOkCounter: accepted frames raise it,
 * most rejected frames zero it, and reaching exactly 6 fires that stage's trigger. stop halts a
 * stage's detector, and for the face stage it also clears the counter and the detections register.
 */
package com.lordabex.onboarding.di

import android.content.Context
import android.graphics.Bitmap

import com.lordabex.onboarding.R
import com.lordabex.onboarding.data.PercentageRect
import com.lordabex.onboarding.events.new_.Tools.DocumentDetectionsRegister
import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister
import com.lordabex.onboarding.mlkit.BitmapUtils
import com.lordabex.onboarding.mlkit.MlKitProcessorResult
import com.lordabex.onboarding.mlkit.VisionImageProcessor
import com.lordabex.onboarding.mlkit.documentdetection.DocumentDetectorPrediction
import com.lordabex.onboarding.mlkit.documentdetection.DocumentDetectorProcessor
import com.lordabex.onboarding.mlkit.documentdetection.DocumentResult
import com.lordabex.onboarding.mlkit.facedetection.FaceDetectorProcessor
import com.lordabex.onboarding.mlkit.facedetection.FaceResult
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorResult
import com.lordabex.onboarding.ux.UXGuidesManager
import com.lordabex.onboarding.ux.UXRectGuidesReference
import com.lordabex.onboarding.ux.UXSize

/**
 * imageResolution is only handed to the UXGuidesManager built in init, which judges face positions
 * and supplies the document crop rectangle.
 */
internal class SelfieWithChallengeEvaluationManager(
    val context: Context,
    imageResolution: UXSize,
    val delegate: SelfieWithChallengeEvaluationProcessManagerDelegate,
) {
    /**
     * Counts consecutive accepted frames and is shared by the face and document stages, so it
     * carries over between them unless a rejected frame or stop(DETECTING_FACE) clears it.
     */
    private var rectOkCounter = 0
    private var docDetectionProcessor: DocumentDetectorProcessor? = null
    private var faceDetectionProcessor: FaceDetectorProcessor? = null
    private val inclinationManager = InclinationManager()
    /**
     * Gets every face verdict from faceSuccessHandler and is passed to the delegate when either
     * trigger fires.
     */
    var detectionsRegister = DetectionsRegister()
    /**
     * Gets one DocumentDetectorResult per document frame, true when the frame was accepted.
     */
    var documentDetectionsRegister = DocumentDetectionsRegister()
    /**
     * Gets an entry for each accepted selfie frame and is passed along with the face trigger.
     */
    var feedbackRegister = FeedbackRegister()
    /**
     * Declared nullable but set in init; preProcessDoc and faceSuccessHandler throw if it is null.
     */
    var uxGuidesManager: UXGuidesManager? = null

    /**
     * Stopping the document stage leaves rectOkCounter as it is; any other stage is ignored.
     */
    fun stop(stage: SelfieWithChallengeCaptureState) {
        when (stage) {
            SelfieWithChallengeCaptureState.DETECTING_FACE -> {
                faceDetectionProcessor?.stop()
                resetRectOkCounter()
                detectionsRegister.restart()
            }
            SelfieWithChallengeCaptureState.DETECTING_DOCUMENT -> {docDetectionProcessor?.stop()}
            else -> return
        }
    }

    /**
     * Frames for stages other than the two detecting ones are dropped; the detectors are
     * force-unwrapped, relying on init having created both.
     */
    fun process(data: Bitmap, stage: SelfieWithChallengeCaptureState) {

        val preProcess: (Bitmap) -> Bitmap
        val processor: VisionImageProcessor
        val successHandler: (MlKitProcessorResult) -> Unit
        val errorHandler: (Exception) -> Unit

        when (stage) {
            SelfieWithChallengeCaptureState.DETECTING_FACE -> {
                preProcess = ::preProcessFace
                processor = this.faceDetectionProcessor!!
                successHandler = ::faceSuccessHandler
                errorHandler = ::faceErrorHandler
            }
            SelfieWithChallengeCaptureState.DETECTING_DOCUMENT -> {
                preProcess = ::preProcessDoc
                processor = this.docDetectionProcessor!!
                successHandler = ::docSuccessHandler
                errorHandler = ::docErrorHandler
            }
            else -> return
        }

        // A synchronous exception from preprocessing or submission goes to the stage's error
        // handler and then to faceErrorHandler too, so in the document stage the delegate gets
        // both onDocDetectorError and onFaceDetectorError.
        try {
            processor.process(preProcess(data), { successHandler(it) }, { errorHandler(it) })
        } catch (e: Exception) {
            errorHandler(e)
            faceErrorHandler(e)
        }
    }

    private fun preProcessFace(bitmap: Bitmap): Bitmap {
        return bitmap
    }

    /**
     * Crops to the current document guide rectangle, which setDocumentRect can change between
     * frames.
     */
    private fun preProcessDoc(bitmap: Bitmap): Bitmap {
        return BitmapUtils.cropBitmap(
            bitmap,
            uxGuidesManager!!.rectDocumentGuide,
        )
    }

    private fun faceErrorHandler(error: Exception) {
        delegate.onFaceDetectorError(error)
    }

    private fun docErrorHandler(error: Exception) {

        delegate.onDocDetectorError(error)
    }

    /**
     * The cast throws ClassCastException for any other result type, and a null guide manager makes
     * rect null so the !! throws before anything is recorded.
     */
    private fun faceSuccessHandler(result: MlKitProcessorResult) {
        result as FaceResult
        val rect = uxGuidesManager?.evaluateSelfieResult(result)
        detectionsRegister.addDetection(rect!!)

        when (rect) {
            UXRectGuidesReference.UX_RECT_OK -> {
                delegate.onSelfieFeedback("", true)
                updateSelfieRectOkCounter()
            }
            // rectOkCounter is not touched here, so this verdict neither advances nor breaks a run
            // of OK frames; once the inclination counter passes 20 the elevation hint is no longer
            // sent.
            UXRectGuidesReference.UX_RECT_OK_EXCEPT_INCLINATION -> {
                if (inclinationManager.rectOkExceptInclinationCounter > 20) {
                    inclinationManager.updateRectOkExceptInclinationCounter()
                } else {
                    inclinationManager.resetRectOkCounter()
                    inclinationManager.updateRectOkExceptInclinationCounter()
                    val feedback = context.getString(R.string.onboarding_selfie_capturer_device_elevation)
                    delegate.onSelfieFeedback(feedback, false)
                }
            }
            UXRectGuidesReference.UX_INCORRECT_INCLINATION -> {
                resetRectOkCounter()
                val feedback = context.getString(R.string.onboarding_selfie_capturer_device_elevation)
                delegate.onSelfieFeedback(feedback, false)
            }
            UXRectGuidesReference.UX_RECT_TOO_FAR -> {
                resetRectOkCounter()
                val feedback = context.getString(R.string.onboarding_selfie_capturer_get_closer)
                delegate.onSelfieFeedback(feedback, false)
            }
            UXRectGuidesReference.UX_RECT_TOO_CLOSE -> {
                resetRectOkCounter()
                val feedback = context.getString(R.string.onboarding_selfie_capturer_move_farther)
                delegate.onSelfieFeedback(feedback, false)
            }
            UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK -> {
                resetRectOkCounter()
                val feedback = context.getString(R.string.onboarding_selfie_capturer_center_face)
                delegate.onSelfieFeedback(feedback, false)
            }
            UXRectGuidesReference.UX_WRONG_YAW_ANGLE -> {
                resetRectOkCounter()
                val feedback = context.getString(R.string.onboarding_selfie_capturer_look_camera)
                delegate.onSelfieFeedback(feedback, false)
            }
            else -> {
                val feedback = context.getString(R.string.onboarding_selfie_capturer_center_face)
                delegate.onSelfieFeedback(feedback, false)
            }
        }
    }

    private fun docSuccessHandler(result: MlKitProcessorResult) {
        result as DocumentResult
        val rect =
            if ((result.prediction == DocumentDetectorPrediction.DOCUMENT) && (result.probability >= 0.98F)) {
                UXRectGuidesReference.UX_RECT_OK
            } else {
                UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK
            }
        when (rect) {
            UXRectGuidesReference.UX_RECT_OK -> {
                documentDetectionsRegister.addDetection(DocumentDetectorResult(true))
                delegate.onDocFeedback(true)
                updateDocRectOkCounter()
            }
            UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK -> {
                documentDetectionsRegister.addDetection(DocumentDetectorResult(false))
                resetRectOkCounter()
                delegate.onDocFeedback(false)
            }
            UXRectGuidesReference.UX_RECT_OK_EXCEPT_INCLINATION -> {}
            UXRectGuidesReference.UX_INCORRECT_INCLINATION -> {}
            UXRectGuidesReference.UX_RECT_TOO_FAR -> {}
            UXRectGuidesReference.UX_RECT_TOO_CLOSE -> {}
            UXRectGuidesReference.UX_WRONG_YAW_ANGLE -> {}
            else -> {}
        }
    }

    /**
     * The == check fires the trigger on the sixth consecutive OK frame only; a seventh makes the
     * counter 7 and nothing fires again until a reset returns it to 0.
     */
    private fun updateSelfieRectOkCounter() {
        feedbackRegister.addFeedback("onboarding_selfie_capturer_no_text")
        inclinationManager.updateRectOkExceptInclinationCounter()
        rectOkCounter++
        if (rectOkCounter == 6) {
            inclinationManager.resetRectOkExceptInclinationCounter()
            delegate.onFaceTriggerActivated(detectionsRegister, feedbackRegister)
        }
    }

    /**
     * Uses the same counter and the same == 6 rule as the selfie path, but adds no feedback entry.
     */
    private fun updateDocRectOkCounter() {
        rectOkCounter++
        if (rectOkCounter == 6) {
            delegate.onDocTriggerActivated(detectionsRegister)
        }
    }

    private fun resetRectOkCounter() {
        rectOkCounter = 0
    }

    /**
     * Does nothing while uxGuidesManager is null; otherwise the new guide is used by preProcessDoc
     * from the next document frame.
     */
    fun setDocumentRect(percentageRect: PercentageRect) {
        uxGuidesManager?.setDocumentGuide(percentageRect, false)
    }

    /**
     * Runs after the property initializers and replaces their null defaults, which process and
     * preProcessDoc depend on.
     */
    init {
        faceDetectionProcessor = FaceDetectorProcessor(context)
        docDetectionProcessor = DocumentDetectorProcessor(context)
        uxGuidesManager = UXGuidesManager(imageResolution, context)
    }
}
