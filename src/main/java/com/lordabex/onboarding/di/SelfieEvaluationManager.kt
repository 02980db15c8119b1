/*
 * Runs each camera frame through a face detector, turns the guides evaluator's verdict into user
 * feedback through the delegate, and fires a capture trigger after a streak of acceptable frames.
 * process routes results to checkFaceDetectionResult, which records every verdict, picks a hint
 * and updates the streak counter. processLastFrame only reports whether the final frame still
 * counts as centered. Detector errors, whether thrown or reported through the error callback,
 * reach the delegate's onFaceDetectorError.
 */
package com.lordabex.onboarding.di

import android.content.Context
import com.lordabex.onboarding.R
import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.mlkit.MlKitProcessorResult
import com.lordabex.onboarding.mlkit.facedetection.FaceDetectorProcessor
import com.lordabex.onboarding.mlkit.facedetection.FaceResult
import com.lordabex.onboarding.ux.UXGuidesManager
import com.lordabex.onboarding.ux.UXRectGuidesReference
import com.lordabex.onboarding.ux.UXSize

internal class SelfieEvaluationManager(
    val context: Context,
    imageResolution: UXSize,
    val frameMetadata: FrameMetadata,
    val delegate: SelfieEvaluationProcessManagerDelegate
) {

    /**
     * Counts consecutive UX_RECT_OK frames. Most failing verdicts zero it, but
     * UX_RECT_OK_EXCEPT_INCLINATION and unlisted verdicts leave it unchanged, so those frames
     * pause a streak without breaking it.
     */
    private var rectOkCounter = 0

    private val inclinationManager = InclinationManager()

    var detectionsRegister = DetectionsRegister()

    var feedbackRegister = FeedbackRegister()

    private var faceDetectionProcessor: FaceDetectorProcessor? = FaceDetectorProcessor(context = context)

    private var uxGuidesManager: UXGuidesManager? = UXGuidesManager(imageResolution, context)

    fun stop(){
        faceDetectionProcessor?.stop()
    }

    fun process(data: ByteArray) {

        try {
            faceDetectionProcessor?.process(
                data = data,
                frameMetadata = frameMetadata,
                detectorOnSuccess = { result: MlKitProcessorResult -> checkFaceDetectionResult(result as FaceResult) },
                detectionOnError = { faceErrorHandler(it) }
            )
        } catch (e: Exception) {
            // Exceptions thrown synchronously by process go to the same handler as asynchronous
            // detector errors, so the delegate sees a single error path.
            faceErrorHandler(e)
        }
    }

    fun processLastFrame(data: ByteArray) {

        try {
            faceDetectionProcessor?.process(
                data = data,
                frameMetadata = frameMetadata,
                detectorOnSuccess = { result: MlKitProcessorResult -> checkLastFrame(result as FaceResult) },
                detectionOnError = { faceErrorHandler(it) }
            )
        } catch (e: Exception) {
            faceErrorHandler(e)
        }
    }

    private fun checkLastFrame(faceResult: FaceResult) {
        delegate.onFaceIsCenteredAfterRecording(isUsersCenteredAfterRecording(faceResult))
    }

    private fun faceErrorHandler(e: Exception) {
        delegate.onFaceDetectorError(e)
    }

    private fun checkFaceDetectionResult(faceResult: FaceResult) {

        val uxGuidesResult = uxGuidesManager?.evaluateSelfieResult(faceResult)
        // Every verdict is recorded before branching, so the register handed over on trigger also
        // holds the rejected frames.
        detectionsRegister.addDetection(uxGuidesResult!!)

        when (uxGuidesResult) {
            UXRectGuidesReference.UX_RECT_OK -> {
                // Empty text with true marks the frame acceptable and clears any hint.
                delegate.onUserFeedback("", true)
                updateRectOkCounter()
            }
            UXRectGuidesReference.UX_RECT_TOO_FAR -> {
                resetRectOkCounter()
                delegate.onUserFeedback(context.getString(R.string.onboarding_selfie_capturer_get_closer), false)
            }
            UXRectGuidesReference.UX_RECT_TOO_CLOSE -> {
                resetRectOkCounter()
                delegate.onUserFeedback(context.getString(R.string.onboarding_selfie_capturer_move_farther), false)
            }
            UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK -> {
                resetRectOkCounter()
                delegate.onUserFeedback(context.getString(R.string.onboarding_selfie_capturer_center_face), false)
            }
            UXRectGuidesReference.UX_WRONG_YAW_ANGLE -> {
                resetRectOkCounter()
                delegate.onUserFeedback(context.getString(R.string.onboarding_selfie_capturer_look_camera), false)
            }
            UXRectGuidesReference.UX_RECT_OK_EXCEPT_INCLINATION -> {
                // The elevation hint is only shown for the first 20 such frames
                if (inclinationManager.rectOkExceptInclinationCounter <= 20) {
                    inclinationManager.resetRectOkCounter()
                    // OK frames also advance this counter in updateRectOkCounter, so they use up
                    // the hint allowance too. Only the trigger at six resets it.
                    inclinationManager.updateRectOkExceptInclinationCounter()
                    delegate.onUserFeedback(context.getString(R.string.onboarding_selfie_capturer_device_elevation), false)
                } else {
                    inclinationManager.updateRectOkExceptInclinationCounter()
                }
            }
            UXRectGuidesReference.UX_INCORRECT_INCLINATION -> {
                resetRectOkCounter()
                delegate.onUserFeedback(context.getString(R.string.onboarding_selfie_capturer_device_elevation), false)
            }
            else -> {
                // Unlisted verdicts show the centering hint without touching the streak.
                delegate.onUserFeedback(context.getString(R.string.onboarding_selfie_capturer_center_face), false)
            }
        }
    }

    /**
     * Public, so outside code can break the current streak; the trigger then needs six fresh OK
     * frames.
     */
    fun resetRectOkCounter() {
        rectOkCounter = 0
    }

    private fun updateRectOkCounter() {
        feedbackRegister.addFeedback("onboarding_selfie_capturer_no_text")
        inclinationManager.updateRectOkExceptInclinationCounter()
        // Example: OK, OK, TOO_FAR, then six OKs gives 1, 2, 0, 1…6, and the trigger fires on the
        // last. Because the test is equality, later OK frames push the count past six, and the
        // trigger does not fire again until a reset.
        rectOkCounter += 1
        // The face trigger fires once 6 correct frames have been seen in a row
        if (rectOkCounter == 6) {
            inclinationManager.resetRectOkExceptInclinationCounter()
            delegate.onFaceTriggerActivated(detectionsRegister, feedbackRegister)
        }
    }

    private fun isUsersCenteredAfterRecording(faceResult: FaceResult): Boolean {
        val uxGuidesResult = uxGuidesManager?.evaluateSelfieResult(faceResult)
        // The final frame passes even when only the inclination is off, which is looser than the
        // trigger's requirement of UX_RECT_OK.
        return ((uxGuidesResult == UXRectGuidesReference.UX_RECT_OK) || (uxGuidesResult == UXRectGuidesReference.UX_RECT_OK_EXCEPT_INCLINATION))
    }

}
