/*
 * Identifies the front of a document from camera frames, and can also look up a document type
 * given directly. Each frame goes through the detector service; when a document is found, the
 * frame is rotated and sent to the onboarding client, and a 200 answer is parsed into a
 * DocumentConfig and DocumentProperties for the delegate. Detection misses, detector errors and
 * non-200 answers feed a shared IdentifyFeedbackManager, which decides between showing feedback
 * and asking for another frame. Once feedback is shown, nothing here requests a frame, so
 * restart() must be called to resume the loop.
 */
package com.lordabex.onboarding.di.document

import android.graphics.Rect

import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentProperties
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocRecognitionIdentified
import com.lordabex.onboarding.mlkit.BitmapUtils
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorService
import com.lordabex.onboarding.services.documentdetector.domain.Failure
import com.lordabex.onboarding.services.documentdetector.domain.Success
import com.lordabex.onboarding.utils.IdentifyFeedback
import com.lordabex.onboarding.utils.IdentifyFeedbackManager

import java.util.ArrayList

import org.json.JSONObject

class IdentifyService(private val delegate: IdentifyServiceDelegate,
                      var onboardingClient: OnboardingClient,
                      private val documentDetectorService: DocumentDetectorService,
                      val frameMetadata: FrameMetadata,
                      private val documentGuidesCameraRect: Rect,
                      val allowedTypes: ArrayList<DocumentType>,
                      val issuingCountry: String) {
    /**
     * Only the front side is identified; this value goes into both the identify request and the
     * published event attribute.
     */
    val documentSide = DocumentSide.FRONT
    /**
     * Its counters persist across frames, so feedback depends on recent misses, errors and status
     * codes rather than on a single frame.
     */
    private val identifyFeedbackManager = IdentifyFeedbackManager()
    /**
     * Read once at construction, so a publisher set later through EventPublisher.setInstance is
     * not seen here; while it is null, no recognition event is published.
     */
    private var publisher: IEventPublisher? = EventPublisher.getInstance()

    fun start() {
        delegate.processFrame()
    }

    fun restart() = start()

    fun processFrame(frame: ByteArray) {
        documentDetectorService.process(frame) { result ->
            when (result) {
                is Success -> {
                    // A detection resets the miss counter, so only misses since the last detection
                    // count toward feedback.
                    if (result.value.detected) {
                        sendFrame(frame)
                        identifyFeedbackManager.notDetectedDocument = 0
                    } else {
                        identifyFeedbackManager.notDetectedDocument += 1
                        // Either feedback is shown and the loop pauses, or another frame is
                        // requested, never both.
                        if (identifyFeedbackManager.isNecessaryFeedback())
                            delegate.onIdentifyFeedback(identifyFeedbackManager.feedbackToShow())
                        else
                            delegate.processFrame()
                    }
                }
                is Failure -> {
                    // Detector errors have their own counter, which a later detection does not
                    // reset.
                    identifyFeedbackManager.detectionError += 1
                    if (identifyFeedbackManager.isNecessaryFeedback())
                        delegate.onIdentifyFeedback(identifyFeedbackManager.feedbackToShow())
                    else
                        delegate.processFrame()
                }
            }
        }
    }

    private fun sendFrame(frame: ByteArray) {

        // If rotation throws, the frame is dropped and the delegate is asked for another frame.
        val frameBytes: ByteArray? = try {
            BitmapUtils.rotateByteArray(frame, frameMetadata, documentGuidesCameraRect)
        } catch (e: Exception) {
            delegate.processFrame()
            return
        }

        onboardingClient.identifyDocument(
            frameBytes!!,
            documentSide,
            allowedTypes,
            issuingCountry
        ) { response ->
            when (response) {
                is OnboardingClient.Response.Success -> {
                    // Only status 200 counts as an identification; the parsed properties are
                    // expected to hold at least one document version.
                    if (response.message.statusCode == 200) {
                        val json = JSONObject(response.message.content)
                        val properties = DocumentProperties()
                        properties.parse(json)
                        // Issuer and issuer id both take the returned issuing country.
                        val toReturnDocument = DocumentConfig(
                            documentType = properties.docType,
                            documentSide = DocumentSide.FRONT,
                            documentIssuer = properties.issuingCountry,
                            documentIssuerId = properties.issuingCountry,
                            documentVersion = properties.documentVersions[0]
                        )

                        // Joins the type, country, side and first version with underscores, in
                        // that order.
                        val attribute = "${properties.docType.description()}_${properties.issuingCountry}_${documentSide.description()}_${properties.documentVersions[0]}"
                        publisher?.publish(DocRecognitionIdentified(attribute))

                        delegate.onDocumentIdentified(toReturnDocument, properties)
                    } else {
                        // Other status codes go to the feedback manager; NOT_FEEDBACK means retry
                        // silently with a new frame.
                        identifyFeedbackManager.update(response.message.statusCode)
                        when (val feedback = identifyFeedbackManager.feedbackToShow()) {
                            IdentifyFeedback.NOT_FEEDBACK -> {
                                delegate.processFrame()
                            }
                            else -> delegate.onIdentifyFeedback(feedback)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the properties of an explicitly given type for the same issuing country and returns
     * the same DocumentConfig shape as automatic identification, without publishing a recognition
     * event.
     */
    fun setDocumentTypeSelected(documentType: DocumentType) {
        onboardingClient.documentProperties(documentType, issuingCountry) { result ->
            when (result) {
                is OnboardingClient.Response.Success -> {
                    val json = JSONObject(result.message.content)
                    val properties = DocumentProperties()
                    properties.parse(json)
                    val toReturnDocument = DocumentConfig(
                        documentType = properties.docType,
                        documentSide = DocumentSide.FRONT,
                        documentIssuer = properties.issuingCountry,
                        documentIssuerId = properties.issuingCountry,
                        documentVersion = properties.documentVersions[0]
                    )
                    delegate.onDocumentIdentified(toReturnDocument, properties)
                }
            }
        }
    }
}
