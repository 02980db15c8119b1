/*
 * Turns raw camera frames into face-framing guidance and a face-capture trigger. Both entry points
 * pass the bytes to the face detector: success goes either to on-screen guidance or to a
 * valid/invalid report, and detector failures or thrown exceptions go to the delegate's onError.
 * Guidance grades each face with the quality checker, records the status, and counts well-framed
 * frames since the last reset. When that count reaches six, the face trigger fires with both
 * registers. Most bad statuses clear the count, and callers can also clear it through
 * resetStableFrameCount.
 */
package com.lordabex.onboarding.capture

import android.content.Context
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.face.FaceDetectorProcessor
import com.lordabex.onboarding.vision.face.FaceResult
import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister
import com.lordabex.onboarding.guide.CaptureFeedback.UX_INCORRECT_INCLINATION
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_OK
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_OK_EXCEPT_INCLINATION
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_OUT_OF_THE_MASK
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_TOO_CLOSE
import com.lordabex.onboarding.guide.CaptureFeedback.UX_RECT_TOO_FAR
import com.lordabex.onboarding.guide.CaptureFeedback.UX_WRONG_YAW_ANGLE
import com.lordabex.onboarding.guide.QualityChecker
import com.lordabex.onboarding.guide.ResolutionSize

internal class FrameCapturePresenter(
    private val context: Context,
    imageResolution: ResolutionSize,
    private val frameMetadata: FrameMetadata,
    private val delegate: CaptureDelegate2
) {
    /**
     * Gets one status per graded guidance frame and is handed to the delegate when the trigger
     * fires.
     */
    val detectionsRegister = DetectionsRegister()
    val feedbackRegister = FeedbackRegister()

    private var uxEvaluator: QualityChecker? = QualityChecker(imageResolution, context)
    private var frameProcessor: FaceDetectorProcessor? = FaceDetectorProcessor(context)

    /**
     * Paces the inclination-only branch: once its count is above 20, further inclination-only
     * frames show nothing.
     */
    private val poseStabilizer = RetryCounter()

    /**
     * Counts well-framed frames since the last reset and is compared with 6 in onStableFrame.
     */
    private var stableFrameCount = 0


    /**
     * Each successful detection is routed to showGuidance, and each failure is routed to
     * reportFailure.
     */
    fun processGuidanceFrame(data: ByteArray) {
        try {
            frameProcessor?.processData(
                    data,
                    frameMetadata,
                    { frame -> showGuidance(frame as FaceResult) },
                    { error -> reportFailure(error) }
            )
        } catch (e: Exception) {
            reportFailure(e)
        }
    }

    /**
     * Same detector call as processGuidanceFrame, but the result only reports whether the frame is
     * valid and shows no text.
     */
    fun processValidityFrame(data: ByteArray) {
        try {
            frameProcessor?.processData(
                    data,
                    frameMetadata,
                    { frame -> reportFrameValidity(frame as FaceResult) },
                    { error -> reportFailure(error) }
            )
        } catch (e: Exception) {
            reportFailure(e)
        }
    }


    private fun showGuidance(frame: FaceResult) {
        // The status is recorded before branching, so frames whose branch returns early are still
        // counted in the register.
        val status = uxEvaluator?.checkFaceRect(frame)!!
        detectionsRegister.recordStatus(status)

        val message = when (status) {
            // Only this branch advances the stable count; it returns without reaching the shared
            // showMessage at the end.
            UX_RECT_OK -> {
                delegate.showMessage("", true)
                onStableFrame()
                return
            }
            UX_RECT_OK_EXCEPT_INCLINATION -> {
                // Example: at count 21 the frame only increments and returns silently; at 20 or
                // below the elevation message is shown.
                if (poseStabilizer.count > 20) {
                    poseStabilizer.increment()
                    return
                } else {
                    poseStabilizer.resetAttempts()
                    poseStabilizer.increment()
                    context.getString(StringIds.capturerDeviceElevation)
                }
            }
            UX_RECT_TOO_FAR -> {
                resetStableFrameCount()
                context.getString(StringIds.selfieCapturerGetCloser)
            }
            UX_RECT_TOO_CLOSE -> {
                resetStableFrameCount()
                context.getString(StringIds.selfieCapturerMoveFarther)
            }
            // This branch shows its message itself and returns, which skips the shared call at the
            // end.
            UX_RECT_OUT_OF_THE_MASK -> {
                resetStableFrameCount()
                delegate.showMessage( context.getString(StringIds.selfieCapturerCenterFace), false)
                return
            }
            UX_INCORRECT_INCLINATION -> {
                resetStableFrameCount()
                context.getString(StringIds.capturerDeviceElevation)
            }
            UX_WRONG_YAW_ANGLE -> {
                resetStableFrameCount()
                context.getString(StringIds.selfieCapturerLookCamera)
            }
            else -> context.getString(StringIds.selfieCapturerCenterFace)
        }
        delegate.showMessage(message, false)
    }


    private fun reportFrameValidity(frame: FaceResult) {
        delegate.onTrackingChanged(isFrameValid(frame))
    }


    private fun reportFailure(error: Exception) {
        delegate.onError(error)
    }


    /**
     * A face that is correct except for inclination still counts as valid for tracking.
     */
    private fun isFrameValid(frame: FaceResult): Boolean {
        val status = uxEvaluator?.checkFaceRect(frame)
        return status == UX_RECT_OK || status == UX_RECT_OK_EXCEPT_INCLINATION
    }


    private fun onStableFrame() {
        feedbackRegister.recordName("onboarding_selfie_capturer_no_text")
        poseStabilizer.increment()
        // The count is not cleared when the trigger fires, so it climbs past 6 and later good
        // frames do not fire again until resetStableFrameCount runs.
        stableFrameCount += 1

        // The trigger fires on the sixth well-framed face since the last reset
        if (stableFrameCount == 6) {
            poseStabilizer.resetCount()
            delegate.onFaceTriggerActivated(detectionsRegister, feedbackRegister)
        }
    }


    /**
     * Called by the bad-status branches and available to callers for restarting the six-frame run.
     */
    fun resetStableFrameCount() {
        stableFrameCount = 0
    }

}
