/*
 * Drives document capture on an Android Camera1 preview by bridging camera callbacks, detector
 * sessions and the onboarding client, and reports user-facing changes through
 * orchestratorDelegate. When onCameraClosed finds a back camera, it records the preview size,
 * builds frame metadata and a detector, and publishes the guide rectangle. onCameraOpened then
 * starts a session limited to ID cards that reads those values, so that order is required. Preview
 * frames only overwrite currentFrame, which sessions read on demand. A captured selection is sent
 * to the client, and the returned document_id starts a per-frame session; after a side is
 * captured, timed prompts ask the user to turn the document and resume.
 */
package com.lordabex.onboarding.capture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.util.Size
import android.widget.FrameLayout
import com.lordabex.onboarding.analysis.CaptureFeedback
import com.lordabex.onboarding.analysis.FeedbackReason
import com.lordabex.onboarding.camera.CameraFactory
import com.lordabex.onboarding.camera.CameraType
import com.lordabex.onboarding.camera2.CameraFacing
import com.lordabex.onboarding.camera2.CameraListener
import com.lordabex.onboarding.camera2.CameraView
import com.lordabex.onboarding.capture.presenter.CaptureCallback
import com.lordabex.onboarding.capture.presenter.DocumentCaptureView
import com.lordabex.onboarding.capture.presenter.DocumentCapturePresenter2
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.document.DocumentConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.ux.getGuidesRect
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.documentdetector.api.DocumentDetector
import com.lordabex.onboarding.documentdetector.api.DocumentDetectorConfig
import com.lordabex.onboarding.documentdetector.impl.DetectorFactory
import org.json.JSONObject

internal class DocumentCapturePresenter(
    private val context: Context,
    private val cameraPreview: FrameLayout,
    private val clientConfig: ClientConfig,
    private var onboardingClient: OnboardingClient,
    private val orchestratorDelegate: CaptureDelegate
) : CameraListener, CaptureCallback, DocumentCaptureView {

    /**
     * Created by setupDocumentDetector; startIdCardCapture and startDocumentSession dereference it
     * with !!, so that setup must have run first.
     */
    private var detectorService: DocumentDetector? = null
    private var documentDetector: DetectorFactory? = null

    /**
     * Latest preview buffer, replaced on each onPreviewFrame; reading it before the first frame
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var currentFrame: ByteArray
    private lateinit var manualFrameCaptured: ByteArray
    private lateinit var frameMetadata: FrameMetadata
    /**
     * Preview layout size taken in onCameraClosed; computeCropRect needs it set.
     */
    private lateinit var canvasSize: Size

    /**
     * Session limited to ID cards, created from onCameraOpened.
     */
    private var activeDocumentSession: DocumentCapturePresenter2? = null
    /**
     * Fully qualified because its simple name matches this class; created only after the client
     * returns a document_id.
     */
    private var activeFrameSession: com.lordabex.onboarding.capture.presenter.DocumentCapturePresenter? = null

    /**
     * Set by disableCapture and never cleared; it only gates the first detection in
     * startDocumentSession and the refresh after the turn prompt.
     */
    private var captureStopped = false
    /**
     * Bound to the looper of the thread that constructs the presenter, so the delayed prompts in
     * onSideCaptured run on that thread.
     */
    private val handler : Handler = Handler()

    /**
     * Replaced by the ML Kit implementation in setupDocumentDetector when the client lacks the
     * ai_document_detector feature, and never switched back.
     */
    private var detectorType: DetectorFactory.DetectorImplementation = DetectorFactory.DetectorImplementation.FaceTextDocumentDetectorService
    /**
     * Passes this as the listener while construction is still running; camera callbacks drive the
     * rest of the flow.
     */
    private var cameraController: CameraView? = CameraFactory.create(CameraType.ANDROID_CAMERA1, context, this, cameraPreview)

    /**
     * Only a Success result starts a session; a Failure is shown as a connection or server error.
     */
    private fun sendDocumentForProcessing(selection: DocumentSelection, config: DocumentConfig) {
        onboardingClient.submitDocumentConfig(selection) { result ->
            when(result) {
                is OnboardingClient.Result.Success -> {
                    // Expects the response content to be JSON with a string document_id; a missing
                    // key makes get throw, and any other type fails the cast.
                    val documentId = JSONObject(result.message.content).get("document_id") as String
                    startDocumentSession(selection, documentId, config)
                }
                is OnboardingClient.Result.Failure -> onFeedback(
                    if (result.error is OnboardingError.ConnectionError) FeedbackReason.CONNECTION_ERROR
                    else FeedbackReason.SERVER_ERROR
                )
            }
        }
    }

    // Guide rectangle scaled from canvas coordinates to camera image coordinates
    private fun computeCropRect(): Rect {
        val guideRect = getGuidesRect(0.64f, canvasSize.width, canvasSize.height)
        // A single ratio taken from the widths scales both axes. Example: canvas 720x1280 and
        // image 1080x2000 give ratio 1.5 and delta (2000 - 1920) / 2 = 40, so a top of 100 maps to
        // 190.
        var ratio = cameraController!!.imageResolutionWidth.toFloat() / canvasSize.width
        // Vertical mapping is skipped when the heights already match, even if the widths differ;
        // with equal widths the ratio is 1 and only the centring offset applies.
        if (canvasSize.height != cameraController!!.imageResolutionHeight) {
            // Half of the height left over after scaling, which centres the scaled canvas in the
            // image.
            val delta = (cameraController!!.imageResolutionHeight.toFloat() - canvasSize.height * ratio) / 2
            guideRect.top = (guideRect.top * ratio).toInt() + delta.toInt()
            guideRect.bottom = (guideRect.bottom * ratio).toInt() + delta.toInt()
        }
        if (cameraController!!.imageResolutionWidth != canvasSize.width) {
            guideRect.left = (guideRect.left * ratio).toInt()
            guideRect.right = (guideRect.right * ratio).toInt()
        }
        return guideRect
    }

    private fun startDocumentSession(documentSelection: DocumentSelection, documentId: String, documentConfig: DocumentConfig) {
        val service = detectorService!!
        val rect = computeCropRect()
        activeFrameSession = com.lordabex.onboarding.capture.presenter.DocumentCapturePresenter(this, rect, service, onboardingClient, frameMetadata, documentSelection, documentId, documentConfig)
        // The first detection uses whatever frame is current; later ones are triggered by
        // onCaptureFailed.
        if (!captureStopped) activeFrameSession!!.detectDocument(currentFrame)
    }

    private fun setupDocumentDetector() {
        val side = DocumentSide.FRONT
        val config = DocumentConfig()
        // Crop rectangle from the current canvas and camera resolution; the detector is always
        // configured for the front side with a default DocumentConfig.
        val service = computeCropRect()

        val myConfig = DocumentDetectorConfig(
            side,
            config,
            frameMetadata,
            service
        )

        if (!clientConfig.hasFeature("ai_document_detector")) {
            detectorType = DetectorFactory.DetectorImplementation.MLKitDocumentDetectorService
        }
        documentDetector = DetectorFactory(detectorType)
        detectorService = documentDetector?.createDetector(
                myConfig,
                context
        )

    }

    /**
     * Resolution and hardware orientation come straight from the camera, so this must run after
     * camera setup and before the detector is created.
     */
    private fun buildFrameMetadata() {
        frameMetadata =
            FrameMetadata.FrameMetadataBuilder().setHeight(cameraController!!.imageResolutionHeight)
                .setWidth(cameraController!!.imageResolutionWidth)
                .setRotation(cameraController!!.hardwareOrientation)
                .build()
    }

    private fun startIdCardCapture() {
        val detectorService = detectorService!!
        val rect = computeCropRect()
        val allowedDocs = arrayListOf(DocumentType.IDCARD)
        // Restricted to ID cards with a fixed "ESP" argument; retryCapture is called immediately
        // after creation.
        activeDocumentSession = DocumentCapturePresenter2(this, onboardingClient, detectorService, frameMetadata, rect, allowedDocs, "ESP")
        activeDocumentSession!!.retryCapture()
    }

    /**
     * This method and the next three forward to the matching session and do nothing while that
     * session is null.
     */
    internal fun restartDocumentSession() {
        activeDocumentSession?.restartCapture()
    }

    internal fun resumeFrameSession() {
        activeFrameSession?.refreshView()
    }

    internal fun flushCurrentFrame() {
        // Passes true along with the current frame; throws if no preview frame has arrived yet.
        activeFrameSession?.sendFrame(currentFrame, true)
    }

    internal fun setDocumentType(documentType: DocumentType) {
        activeDocumentSession?.submitDocumentType(documentType)
    }

    override fun onPreviewFrame(data: ByteArray, orientation: Int) {
        currentFrame = data
    }

    override fun onCameraOpened() {
        startIdCardCapture()
    }

    override fun onCaptureFailed() {
        // Feeds the newest frame back to the per-frame session, so detection is retried on the
        // latest frame.
        activeFrameSession?.detectDocument(currentFrame)
    }

    override fun onCaptureResult(feedback: CaptureFeedback) {
        orchestratorDelegate.onFeedbackReceived(feedback)
    }

    override fun showAttemptNumber(attempts: Int) {
        orchestratorDelegate.onProgressUpdated(attempts)
    }

    override fun onDocumentCaptured(documentConfig: DocumentSelection, documentProperties: DocumentConfig) {
        // The delegate learns of the selection before submission, whatever the submission's
        // outcome.
        orchestratorDelegate.onDocumentConfigured(documentConfig)
        sendDocumentForProcessing(documentConfig, documentProperties)
    }

    override fun onFeedback(feedback: FeedbackReason) {
        orchestratorDelegate.onStatusChanged(feedback)
    }

    override fun onCameraError(errorType: CameraListener.CameraError, errorDescription: String) {

    }

    override fun onImageCaptured(data: Bitmap, orientation: Int) {
        TODO("Not yet implemented")
    }

    override fun onCameraClosed() {
        cameraController?.let{
            // Runs only when a back camera is available; otherwise no metadata, detector or guide
            // rectangle is prepared.
            if (it.isCameraAvailable(CameraFacing.BACK_CAMERA)) {
                canvasSize = it.frameLayoutSize
                buildFrameMetadata()
                setupDocumentDetector()
                orchestratorDelegate.onCanvasReady(canvasSize, computeCropRect())
            }
        }
    }

    override fun onRetry() {
        // Reports a retry to the delegate as capture completion.
        orchestratorDelegate.onCaptureCompleted()
    }

    override fun onRetry2() {
        // Feeds the current frame to the ID-card session.
        activeDocumentSession?.detectDocument(currentFrame)
    }

    override fun onSideCaptured() {
        orchestratorDelegate.onRestartRequested()
        val presentPrompt = Runnable {
            orchestratorDelegate.onCaptureStarted()
            if (!captureStopped) {
                activeFrameSession?.refreshView()
            }
        }
        val turnPrompt = Runnable {
            orchestratorDelegate.onDocumentTurnRequested()
            handler.postDelayed(presentPrompt, 5000)
        }

        // Timeline: restart at once, the turn prompt after 2 s, then capture start and refresh 5 s
        // after that, 7 s in total.
        handler.postDelayed(turnPrompt, 2000)
    }

    internal fun captureManualFrame() {
        // Returns silently until both a preview frame and frame metadata exist.
        if (!::currentFrame.isInitialized || !::frameMetadata.isInitialized) return
        // Holds a reference to the current preview buffer, not a separate copy.
        manualFrameCaptured = currentFrame
        orchestratorDelegate.onManualFrameCaptured(manualFrameCaptured, frameMetadata)
    }

    internal fun release() {
        // Drops both sessions, then releases the camera before finishing the controller.
        activeDocumentSession = null
        activeFrameSession = null

        cameraController?.releaseCamera()
        cameraController?.finish()
    }

    internal fun disableCapture() {
        captureStopped = true
    }
}
