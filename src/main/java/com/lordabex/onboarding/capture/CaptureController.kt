/*
 * Routes camera frames to a face detector or a document detector depending on the challenge stage,
 * turns each result into capture feedback, and reports progress to a delegate. processFrame picks
 * a preprocessing step, a detector and a pair of success and error handlers for the stage. The
 * handlers count consecutive good frames in frameCount, reset it on bad frames, and finish the
 * capture on the sixth. The registers record detections and feedback and are handed to the
 * delegate on completion. stopStage stops a detector and, for the face stage, also clears the
 * streak and the recorded details.
 */
package com.lordabex.onboarding.capture

import android.content.Context
import android.graphics.Bitmap
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.data.PercentageRect
import com.lordabex.onboarding.events.new_.Tools.DocumentDetectionsRegister
import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister
import com.lordabex.onboarding.guide.CaptureFeedback
import com.lordabex.onboarding.guide.QualityChecker
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.vision.ImageCropper
import com.lordabex.onboarding.vision.Processor
import com.lordabex.onboarding.vision.DetectionOutcome
import com.lordabex.onboarding.document2.AiDocumentDetector
import com.lordabex.onboarding.document2.DetectionCategory
import com.lordabex.onboarding.document2.DetectionResult
import com.lordabex.onboarding.vision.face.FaceDetectorProcessor
import com.lordabex.onboarding.vision.face.FaceResult

class CaptureController(
    private val context: Context,
    imageResolution: ResolutionSize,
    private val delegate: CaptureDelegate3
) {

    /**
     * Length of the current run of accepted frames, shared by both stages; resetForAutoCapture
     * sets it back to zero whenever a frame fails a check.
     */
    private var frameCount = 0

    val details = DetectionsRegister()
    val documentDetectionsRegister = DocumentDetectionsRegister()
    val feedbackRegister = FeedbackRegister()
    private val detector = FaceDetectorProcessor(context)
    private val aiDetector = AiDocumentDetector(context)
    private val qualityChecker = QualityChecker(imageResolution, context)
    /**
     * Counts face frames across calls; its count gates the inclination-only case in
     * faceSuccessHandler and is reset when a face capture completes.
     */
    private val imageProcessor = RetryCounter()

    private fun docErrorHandler(exception: Exception){
        delegate.onDocumentError(exception)
    }

    private fun faceErrorHandler(exception: Exception){
        delegate.onFaceError(exception)
    }

    private fun docSuccessHandler(result: DetectionOutcome){
        result as DetectionResult
        // A frame counts as aligned only when the model predicts DOCUMENT with confidence of at
        // least 0.98. For example, DOCUMENT at 0.97 takes the out-of-mask branch and breaks the
        // streak.
        val feedback: CaptureFeedback = if(result.prediction == DetectionCategory.DOCUMENT && result.confidence >= 0.98f){
            CaptureFeedback.UX_RECT_OK
        }else CaptureFeedback.UX_RECT_OUT_OF_THE_MASK

        when (feedback) {
            CaptureFeedback.UX_RECT_OK -> {
                documentDetectionsRegister.countDetection(com.lordabex.onboarding.documentdetector.api.DetectionResult(true))
                delegate.setDocumentAligned(true)
                onboardingDocument()
            }
            CaptureFeedback.UX_RECT_OUT_OF_THE_MASK -> {
                documentDetectionsRegister.countDetection(com.lordabex.onboarding.documentdetector.api.DetectionResult(false))
                // A rejected frame restarts the six-frame run, so the capture completes only after
                // consecutive aligned frames.
                resetForAutoCapture()
                delegate.setDocumentAligned(false)
            }

            else -> {}
        }
    }

    private fun faceSuccessHandler(result: DetectionOutcome){

        result as FaceResult
        // The quality checker reduces the face rectangle to one feedback value, which is recorded
        // before the branch runs.
        val feedback: CaptureFeedback = qualityChecker.checkFaceRect(result)
        details.recordStatus(feedback)

        when (feedback) {
            CaptureFeedback.UX_RECT_OK ->  {
                // An accepted frame shows an empty message flagged as correct and returns early,
                // so the shared message call after the when is skipped.
                delegate.showMessage("", true)
                onboardingFace()
                return
            }

            CaptureFeedback.UX_RECT_OK_EXCEPT_INCLINATION -> {
                // Inclination is the only problem here, and frameCount is not reset, so the streak
                // survives. While the counter is at most 20 the elevation hint is shown; above 20
                // the frame is counted and no message is sent.
                if (imageProcessor.count <= 20) {
                    imageProcessor.resetAttempts()
                    imageProcessor.increment()
                    context.getString(StringIds.deviceElevation)
                } else {
                    imageProcessor.increment()
                    return
                }
            }
            CaptureFeedback.UX_INCORRECT_INCLINATION -> {
                resetForAutoCapture()
                context.getString(StringIds.deviceElevation)
            }
            CaptureFeedback.UX_RECT_TOO_FAR -> {
                resetForAutoCapture()
                context.getString(StringIds.getCloser)
            }
            CaptureFeedback.UX_RECT_TOO_CLOSE -> {
                resetForAutoCapture()
                context.getString(StringIds.moveFarther)
            }
            CaptureFeedback.UX_WRONG_YAW_ANGLE -> {
                resetForAutoCapture()
                context.getString(StringIds.lookCamera)
            }
            CaptureFeedback.UX_RECT_OUT_OF_THE_MASK -> {
                resetForAutoCapture()
                context.getString(StringIds.centerFace)
            }

            else -> context.getString(StringIds.centerFace)
        }.let { displayMessage ->
            delegate.showMessage(displayMessage, false)
        }

    }

    private fun preProcessDoc(bitmap: Bitmap): Bitmap{
        // Crops the frame to the guide rectangle last set through updateDocumentGuide, so the
        // document model sees only the guide area.
        val rect = qualityChecker.faceRect
        return ImageCropper.cropBitmap(bitmap, rect)
    }
    private fun preProcessFace(bitmap: Bitmap): Bitmap{
        return bitmap
    }

    private fun resetForAutoCapture() {
        frameCount = 0
    }

    // The sixth consecutive aligned document frame completes the capture
    private fun onboardingDocument() {

        frameCount += 1
        // The test is for equality, so frames after the sixth do not call the delegate again until
        // resetForAutoCapture zeroes the count.
        if (frameCount == 6) {
            delegate.onFaceCaptureComplete(details)
        }
    }

    // The sixth consecutive valid face frame completes the capture
    private fun onboardingFace() {
        feedbackRegister.recordName("onboarding_selfie_capturer_no_text")
        imageProcessor.increment()
        frameCount += 1
        if (frameCount == 6) {
            // The counter is reset only on completion, before the delegate receives both
            // registers.
            imageProcessor.resetCount()
            delegate.onCaptureComplete(details, feedbackRegister)
        }
    }

    fun processFrame(data: Bitmap, stage: ChallengeState) {
        val preProcess: (Bitmap) -> Bitmap
        val processor: Processor
        val onSuccess: (DetectionOutcome) -> Unit
        val onError: (Exception) -> Unit
        // Any stage other than the two detection stages ignores the frame.
        when(stage){
            ChallengeState.DETECTING_FACE -> {
                preProcess = ::preProcessFace
                processor = detector
                onSuccess = ::faceSuccessHandler
                onError = ::faceErrorHandler
            }
            ChallengeState.DETECTING_DOCUMENT -> {
                preProcess = ::preProcessDoc
                processor = aiDetector
                onSuccess = ::docSuccessHandler
                onError = ::docErrorHandler
            }
            else -> return
        }
        try {
            // Results arrive through the callbacks, and the lambdas forward them to the handlers
            // chosen for this stage.
            processor.process(preProcess(data), { result -> onSuccess(result) }, { error -> onError(error) })
        } catch (e: Exception) {
            // Failures thrown while processing go to the stage's handler
            onError(e)
        }
    }

    fun updateDocumentGuide(percentageRect: PercentageRect) {
        // The rectangle stored here is the one preProcessDoc later crops document frames to.
        qualityChecker.setFaceRect(percentageRect, false)
    }
    fun stopStage(stage: ChallengeState) {
        when(stage){
            // Leaving the face stage clears the streak and the recorded details. Leaving the
            // document stage only stops its detector and leaves frameCount unchanged.
            ChallengeState.DETECTING_FACE -> {
            detector.stop()
            resetForAutoCapture()
            details.reset()
        }
            ChallengeState.DETECTING_DOCUMENT -> aiDetector.stop()
            else ->{}
        }
    }

}
