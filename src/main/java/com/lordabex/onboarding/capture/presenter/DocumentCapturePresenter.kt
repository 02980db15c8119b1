/*
 * Runs the capture loop for a document, one side at a time. Each camera frame goes to the
 * detector, and accepted detections are cropped to JPEG and uploaded. The upload's status code
 * then decides whether the view advances to the next side, retries, shows feedback or keeps
 * capturing. Detection misses raise blurCount, and detector Failures raise glareCount, in
 * CaptureQualityTracker; once shouldReset is true, the view receives feedback instead of
 * onCaptureFailed. documentConfig.side is shared mutable state: resetCapture switches it to BACK
 * after an accepted front, and later uploads read it.
 */
package com.lordabex.onboarding.capture.presenter

import android.graphics.Rect
import com.lordabex.onboarding.analysis.CaptureQualityTracker
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.document.DocumentConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.documentdetector.api.DetectionSuccess
import com.lordabex.onboarding.documentdetector.api.DocumentDetector
import com.lordabex.onboarding.documentdetector.api.Failure
import com.lordabex.onboarding.events.new_.doccapture.debug.DocAutoSent
import com.lordabex.onboarding.events.new_.doccapture.debug.DocManualSent
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.ImageCropper

class DocumentCapturePresenter(
    private val delegate: DocumentCaptureView,
    private val documentGuidesCameraRect: Rect,
    private val documentDetectorService: DocumentDetector,
    private val onboardingClient: OnboardingClient,
    private val frameMetadata: FrameMetadata,
    val documentConfig: DocumentSelection,
    private val documentId: String,
    private val documentProperties: DocumentConfig
) {

    /**
     * Counts 206 responses for the current side; only resetCapture clears it.
     */
    var attempts = 0

    /**
     * Shared by the detection path and the upload callback, which both update and read it.
     */
    val attemptCounter: CaptureQualityTracker = CaptureQualityTracker()

    private val commandListener = EventPublisherRegistry.getInstance()

    private fun resetCapture() {
        attempts = 0
        // Set to BACK unconditionally; callers invoke this only when the side is FRONT and the
        // document has a back.
        documentConfig.side = DocumentSide.BACK
        attemptCounter.resetCounters()
    }

    private fun hasBackSide(): Boolean =
        documentProperties.documentSides.contains(DocumentSide.BACK)

    /**
     * A successful detection returns early without a view call, because the upload callback
     * reports the outcome. Any other path that does not return early ends at onCaptureFailed.
     */
    fun detectDocument(frame: ByteArray) {

        documentDetectorService.detect(frame) { result ->
            when (result) {

                is DetectionSuccess -> {
                    when (result.detectionResult.success) {

                        true -> {
                            sendFrame(frame)
                            // Only blurCount is cleared on a good frame; glareCount keeps
                            // accumulating.
                            attemptCounter.blurCount = 0
                            return@detect
                        }
                        false -> {
                            attemptCounter.blurCount++
                            if (attemptCounter.shouldReset()) {
                                delegate.onCaptureResult(
                                    attemptCounter.determineFeedback(
                                        docType = documentConfig.type,
                                        docSide = documentConfig.side,
                                        docCountry = documentConfig.issuingCountry
                                    )
                                )
                                return@detect
                            }
                        }
                    }
                }

                is Failure -> {
                    attemptCounter.glareCount++
                    if (attemptCounter.shouldReset()) {
                        delegate.onCaptureResult(
                            attemptCounter.determineFeedback(
                                docType = documentConfig.type,
                                docSide = documentConfig.side,
                                docCountry = documentConfig.issuingCountry
                            )
                        )
                        return@detect
                    }
                }
            }
            // Reached when a miss has not yet tripped shouldReset, so the view simply continues.
            delegate.onCaptureFailed()
        }
    }


    /**
     * Fires the same view callback as a failed frame, without detection or upload.
     */
    fun refreshView() {
        delegate.onCaptureFailed()
    }



    /**
     * If cropping throws, the frame is dropped with no event, and onCaptureFailed keeps capture going.
     */
    fun sendFrame(frame: ByteArray, isManual: Boolean = false) {
        // The catch covers any Exception from cropping, and return skips both the event and the
        // upload.
        val croppedImage = try {
            ImageCropper.yuvToJpeg(frame, frameMetadata)
        } catch (e: Exception) {
            delegate.onCaptureFailed()
            return
        }

        // The event is published before the upload, so it records a send attempt whatever the
        // server answers.
        when (isManual) {
            true -> commandListener?.publish(
                DocManualSent(
                    documentId, documentConfig.side.value
                )
            )
            false -> commandListener?.publish(
                DocAutoSent(
                    documentId, documentConfig.side.value
                )
            )
        }

        // replace is true only for manual sends.
        onboardingClient.uploadDocument(
            imageData = croppedImage!!,
            documentSide = documentConfig.side,
            documentId = documentId,
            documentVersion = documentConfig.docVersion,
            replace = isManual,
            boundingBox = documentGuidesCameraRect
        ) {
            when (it) {
                is OnboardingClient.Result.Success -> {

                    val statusCode = it.message.statusCode

                    // Every successful response is recorded before branching, including codes
                    // without a specific branch below.
                    attemptCounter.recordFeedback(statusCode)

                    when (statusCode) {
                        // Take sides [FRONT, BACK] with an automatic send on FRONT: attempt 3 is
                        // shown, the side becomes BACK with attempts at 0, and onSideCaptured
                        // fires. A later 200 on BACK, or any 200 for a document without a back,
                        // goes to onRetry.
                        200 -> {
                            // Manual sends advance the same way but skip showAttemptNumber(3).
                            if (isManual && hasBackSide() && documentConfig.side == DocumentSide.FRONT) {
                                resetCapture()
                                delegate.onSideCaptured()
                            } else if (hasBackSide() && documentConfig.side == DocumentSide.FRONT) {
                                delegate.showAttemptNumber(3)
                                resetCapture()
                                delegate.onSideCaptured()
                            } else {
                                delegate.onRetry()
                            }
                        }
                        // Three 206 responses in a row show 1, 2 and 3, and capture continues
                        // after each.
                        206 -> {
                            attempts++
                            delegate.showAttemptNumber(attempts)
                            delegate.onCaptureFailed()
                        }

                        // These codes were already recorded above; once the tracker's limit is
                        // reached, feedback is shown and the counters restart from zero.
                        211, 212, 213, 214 -> {
                            if (attemptCounter.isRetryLimitReached()) {
                                delegate.onCaptureResult(
                                    attemptCounter.determineFeedback(
                                        docType = documentConfig.type,
                                        docSide = documentConfig.side,
                                        docCountry = documentConfig.issuingCountry
                                    )
                                )
                                attemptCounter.resetCounters()
                            } else {
                                delegate.onCaptureFailed()
                            }
                        }
                        else -> delegate.onCaptureFailed()
                    }
                }

                is OnboardingClient.Result.Failure -> {
                    // An invalid-token failure gets no view callback, so this presenter does not
                    // resume capture; every other failure resumes it through onCaptureFailed.
                    if (it.error !is OnboardingError.InvalidUserTokenError) {
                        delegate.onCaptureFailed()
                    }
                }
            }
        }
    }
}
