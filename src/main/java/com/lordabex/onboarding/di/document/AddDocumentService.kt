/*
 * Drives automatic document capture frame by frame. Each camera frame goes to the detector; a
 * detected frame is rotated, announced as an event and uploaded through the onboarding client, and
 * the reply's status code decides whether to finish, switch to the back side, advance progress,
 * show feedback or ask the delegate for another frame via addFrame. The feedback counters,
 * progress and documentConfig.side are shared state that these steps update in turn.
 */
package com.lordabex.onboarding.di.document

import android.graphics.Rect

import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentProperties
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.new_.doccapture.debug.DocAutoSent
import com.lordabex.onboarding.events.new_.doccapture.debug.DocManualSent
import com.lordabex.onboarding.mlkit.BitmapUtils
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorService
import com.lordabex.onboarding.services.documentdetector.domain.Failure
import com.lordabex.onboarding.services.documentdetector.domain.Success
import com.lordabex.onboarding.utils.AddDocumentFeedbackManager

class AddDocumentService constructor(
    private val delegate: AddDocumentServiceDelegate,
    private val documentGuidesCameraRect: Rect,
    private val documentDetectorService: DocumentDetectorService,
    var onboardingClient: OnboardingClient,
    val frameMetadata: FrameMetadata,
    var documentConfig: DocumentConfig,
    var documentId: String,
    var documentProperties: DocumentProperties
) {
    /**
     * getInstance may yield null; every publish uses ?. so events are skipped in that case.
     */
    private var publisher = EventPublisher.getInstance()
    var addDocumentFeedback = AddDocumentFeedbackManager()
    /**
     * Counts 206 replies on the current side and is shown through the delegate; changeToBack sets
     * it back to 0.
     */
    var progress = 0

    /**
     * Every branch of the detector callback ends in a send, a feedback to the delegate or an
     * addFrame request for the next frame.
     */
    fun processFrame(frame: ByteArray) {
        documentDetectorService.process(frame) { result ->
            when (result) {
                is Success -> {
                    if (result.value.detected) {
                        sendFrame(frame = frame)
                        // The miss count restarts after each detection, so it only counts misses
                        // since the last detected frame.
                        addDocumentFeedback.notDetectedDocument = 0
                    } else {
                        addDocumentFeedback.notDetectedDocument++
                        if (addDocumentFeedback.isNecessaryFeedback()) {
                            delegate.onAddDocumentFeedback(addDocumentFeedback.feedbackToShow(documentConfig.type, documentConfig.side, documentConfig.issuingCountry))
                        } else {
                            delegate.addFrame()
                        }
                    }
                }
                is Failure -> {
                    addDocumentFeedback.detectionError += 1
                    if (addDocumentFeedback.isNecessaryFeedback()) {
                        delegate.onAddDocumentFeedback(addDocumentFeedback.feedbackToShow(documentConfig.type, documentConfig.side, documentConfig.issuingCountry))
                    } else {
                        delegate.addFrame()
                    }
                }
            }
        }
    }

    fun sendFrame(frame: ByteArray, manual: Boolean = false) {
        // If rotation throws, the frame is dropped and the next frame is requested from here.
        val frame = try {
            val rotateByteArray = BitmapUtils.rotateByteArray(frame, frameMetadata)
            rotateByteArray
        } catch (e: Exception) {
            delegate.addFrame()
            return
        }
        if (manual) {
            publisher?.publish(DocManualSent(documentId, documentConfig.side.description()))
        } else {
            publisher?.publish(DocAutoSent(documentId, documentConfig.side.description()))
        }
        // updateCounter runs before the switch so the alert check in the 211 to 214 branch already
        // sees this reply.
        onboardingClient.addDocument(frame!!, documentConfig.side, documentId, documentConfig.docVersion, manual, documentRect = documentGuidesCameraRect) { response ->
            if (response is OnboardingClient.Response.Success) {
                addDocumentFeedback.updateCounter(response.message.statusCode)
                when (response.message.statusCode) {
                    200 -> {
                        // Example: a two-sided document still on FRONT answered 200 moves to BACK,
                        // and an automatic send also sets the bar to 3 first; a one-sided
                        // document, or the BACK side, ends with onDocumentAdded.
                        if (manual && documentHasBack() && documentConfig.side == DocumentSide.FRONT) {
                            changeToBack()
                            delegate.onFrontCaptured()
                        } else if (documentHasBack() && documentConfig.side == DocumentSide.FRONT) {
                            delegate.updateProgressBar(3)
                            changeToBack()
                            delegate.onFrontCaptured()
                        } else {
                            delegate.onDocumentAdded()
                        }
                    }
                    // Example: after three 206 replies on this side the bar shows 3 and another
                    // frame is requested.
                    206 -> {
                        progress += 1
                        delegate.updateProgressBar(progress)
                        delegate.addFrame()
                    }
                    // Status codes that may require showing capture feedback to the user
                    211, 212, 213, 214 -> {
                        if (addDocumentFeedback.isNecessaryToShowAlert()) {
                            delegate.onAddDocumentFeedback(addDocumentFeedback.feedbackToShow(documentConfig.type, documentConfig.side, documentConfig.issuingCountry))
                            // Counters are cleared after feedback is shown; no frame is requested
                            // here, so capture waits until something calls addFrame again, such as
                            // restartProcess.
                            addDocumentFeedback.resetCounters()
                        } else {
                            delegate.addFrame()
                        }
                    }
                    else -> delegate.addFrame()
                }
            } else if (response is OnboardingClient.Response.Failure && response.error !is OnboardingError.InvalidUserToken) {
                // An InvalidUserToken failure requests no further frame, so the capture loop stops
                // there.
                delegate.addFrame()
            }
        }
    }

    fun restartProcess() {
        delegate.addFrame()
    }

    /**
     * side is set on the documentConfig object the service holds, so later events, uploads and
     * feedback use BACK.
     */
    private fun changeToBack() {
        progress = 0
        documentConfig.side = DocumentSide.BACK
        addDocumentFeedback.resetCounters()
    }

    private fun documentHasBack(): Boolean {
        return documentProperties.documentSides.contains(DocumentSide.BACK)
    }
}
