/*
 * Drives front-side document capture. Each camera frame goes to the detector; a detected document
 * is cropped to the guide rectangle and uploaded for type recognition, and the server's config is
 * handed to the delegate. Misses and error statuses feed one FeedbackCounter, which decides
 * between another frame through onRetry2 and a feedback reason. submitDocumentType is a parallel
 * path for a type the user chose. A recognized document also publishes an analytics event through
 * the publisher taken from EventPublisherRegistry.
 */
package com.lordabex.onboarding.capture.presenter

import android.graphics.Rect
import com.lordabex.onboarding.analysis.FeedbackCounter
import com.lordabex.onboarding.analysis.FeedbackReason
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.documentdetector.api.DetectionSuccess
import com.lordabex.onboarding.documentdetector.api.DocumentDetector
import com.lordabex.onboarding.documentdetector.api.Failure
import com.lordabex.onboarding.document.DocumentConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocRecognitionIdentified
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.ImageCropper
import org.json.JSONObject

class DocumentCapturePresenter2 (
        private val delegate: CaptureCallback,
        private var onboardingClient: OnboardingClient,
        private var documentDetectorService: DocumentDetector,
        private var frameMetadata: FrameMetadata,
        private var documentGuidesCameraRect: Rect,
        private var allowedTypes: ArrayList<DocumentType>,
        private val issuingCountry: String
    ) {
    /**
     * Every selection and upload here is for the front side, and the recognition token embeds this
     * side's value.
     */
    val side = DocumentSide.FRONT
    /**
     * Keeps shift, tilt and error counts across frames for the presenter's lifetime; only shift is
     * ever reset here.
     */
    private val state = FeedbackCounter()
    /**
     * Read once at construction, so a publisher registered later is never seen here; null means
     * recognition events are skipped.
     */
    private val eventPublisher = EventPublisherRegistry.instance

    /**
     * Called for each frame; the result arrives through the detector's callback, and result types
     * other than DetectionSuccess and Failure trigger nothing.
     */
    fun detectDocument(frame: ByteArray) {
        documentDetectorService.detect(frame, { result ->
            if (result is DetectionSuccess) {
                // A good detection clears the shift count, so earlier misses no longer push toward
                // feedback.
                if (result.detectionResult.success) {
                    cropAndUpload(frame)
                    state.shift = 0
                } else {
                    // A frame where the detector ran but found no document counts as a shift miss.
                    state.shift++

                    if (state.isOutOfRange())
                        // Once the counter reports out of range, the user gets a feedback reason
                        // instead of a silent retry.
                        delegate.onFeedback(state.nextFeedback())
                    else
                        delegate.onRetry2()
                }
            } else if (result is Failure) {
                // A detector failure counts as a tilt miss and is then handled like a shift miss.
                state.tilt++

                if (state.isOutOfRange())
                    delegate.onFeedback(state.nextFeedback())
                else
                    delegate.onRetry2()
            }
        })
    }

    /**
     * Path for a type the user chose rather than one that was recognized: the server's reply
     * supplies the config, and results other than Success make no delegate call.
     */
    fun submitDocumentType(documentType: DocumentType) {
        this.onboardingClient.submitIssuingCountry(documentType, issuingCountry) { result ->
            if (result is OnboardingClient.Result.Success) {
                val documentConfig = DocumentConfig()
                documentConfig.loadFromJson(JSONObject(result.message.content))

                // The first document version is taken, so the config must list at least one; the
                // selected country comes from the config, not from issuingCountry.
                val documentSelection = DocumentSelection (
                    type=documentConfig.docType,
                    side=DocumentSide.FRONT,
                    docVersion=documentConfig.documentVersions[0],
                    issuingCountry=documentConfig.issuingCountry,
                    selectedIssuingCountry=documentConfig.issuingCountry
                )

                delegate.onDocumentCaptured(documentSelection, documentConfig)
            }
        }
    }

    /**
     * Only asks the delegate for a new frame; the feedback counts are kept.
     */
    fun retryCapture() {
        delegate.onRetry2()
    }

    /**
     * Same effect as retryCapture: the counts are not cleared.
     */
    fun restartCapture() {
        delegate.onRetry2()
    }

    /**
     * Reached only after a successful detection; it crops the raw frame to
     * documentGuidesCameraRect with frameMetadata, producing a JPEG for recognition.
     */
    private fun cropAndUpload(frame: ByteArray) {
        // A frame that cannot be cropped is skipped, and onRetry2 keeps capture going
        val croppedFrame = try {
            ImageCropper.cropYuvToJpeg(frame, frameMetadata, documentGuidesCameraRect)
        } catch (e: Exception) {
            delegate.onRetry2()
            return
        }

        // The server recognizes the type among allowedTypes for the country; results other than
        // Success make no delegate call.
        onboardingClient.uploadDocumentTypes(croppedFrame!!, side, allowedTypes, issuingCountry) { result ->
            if (result is OnboardingClient.Result.Success) {
                // Only status 200 counts as recognized; any other status is passed to the counter
                // as an error code.
                if (result.message.statusCode == 200) {
                    val documentConfig = DocumentConfig()
                    documentConfig.loadFromJson(JSONObject(result.message.content))

                    val documentSelection = DocumentSelection (
                        type=documentConfig.docType,
                        side=DocumentSide.FRONT,
                        docVersion=documentConfig.documentVersions[0],
                        issuingCountry=documentConfig.issuingCountry,
                        selectedIssuingCountry=documentConfig.issuingCountry
                    )
                    // A key K, country C, side value S and first version V give the token K_C_S_V.
                    val recognitionToken = documentConfig.docType.key + "_" + documentConfig.issuingCountry + "_" + side.value + "_" + documentConfig.documentVersions[0]
                    // Skipped when no publisher was registered at construction.
                    this.eventPublisher?.publish(DocRecognitionIdentified(recognitionToken))

                    delegate.onDocumentCaptured(documentSelection, documentConfig)
                } else {
                    // The counter then picks the next step, and NOT_FEEDBACK means capture simply
                    // continues with another frame.
                    state.countError(result.message.statusCode)

                    val reason = state.nextFeedback()
                    if (reason == FeedbackReason.NOT_FEEDBACK)
                        delegate.onRetry2()
                    else
                        delegate.onFeedback(reason)
                }
            }
        }
    }
}
