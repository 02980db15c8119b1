/*
 * Runs a back-camera document capture: camera frames go first into an identify step, then into an
 * add-document step once the backend has created a document. The camera is built in init with this
 * object as its delegate. onInitializedCamera must run before the capture steps, because it fills
 * canvasSize, frameMetadata and the detector service that they read. The services pull frames by
 * calling back processFrame and addFrame, and both hand over currentFrame, the one frame buffer
 * they share. Results, feedback and errors go to orchestratorDelegate, and manualCaptureActivated
 * turns off automatic frame processing.
 */
package com.lordabex.onboarding.di

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.Camera
import android.os.Handler
import android.util.Size
import android.widget.FrameLayout

import com.lordabex.onboarding.R
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentProperties
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.camera.AliceCameraFactoryProvider
import com.lordabex.onboarding.camera.AliceCameraType
import com.lordabex.onboarding.camera.domain.AliceCaptureCameraDelegate
import com.lordabex.onboarding.camera.domain.CameraType
import com.lordabex.onboarding.camera.domain.IAliceCaptureCamera
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.di.document.AddDocumentService
import com.lordabex.onboarding.di.document.AddDocumentServiceDelegate
import com.lordabex.onboarding.di.document.IdentifyService
import com.lordabex.onboarding.di.document.IdentifyServiceDelegate
import com.lordabex.onboarding.events.Event
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorConfig
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorService
import com.lordabex.onboarding.services.documentdetector.infrastructure.DocumentDetectionFactory
import com.lordabex.onboarding.utils.AddDocumentFeedback
import com.lordabex.onboarding.utils.IdentifyFeedback
import com.lordabex.onboarding.ux.getGuidesRect

import org.json.JSONObject

internal class DocumentCaptureOrchestrator(val context: Context, val cameraPreview : FrameLayout, val clientConfig : ClientConfig, var onboardingClient: OnboardingClient , private val orchestratorDelegate : DocumentCaptureOrchestratorDelegate)
    : AliceCaptureCameraDelegate, IdentifyServiceDelegate, AddDocumentServiceDelegate {

    /**
     * Nullable, but set once in init; the many !! reads below assume the factory returned a
     * camera.
     */
    private var aliceCaptureCamera: IAliceCaptureCamera?
    private lateinit var canvasSize : Size
    /**
     * Overwritten on every camera frame; reading it before the first onFrameCaptured throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentFrame: ByteArray
    private lateinit var frameMetadata: FrameMetadata
    /**
     * Once true (through setManualCapture; nothing here resets it), the add-document step no
     * longer processes a frame when it is created or after the front side is captured.
     */
    var manualCaptureActivated = false

    private var identifyService : IdentifyService? = null
    private var addDocumentService : AddDocumentService? = null

    var documentDetectorService: DocumentDetectorService? = null
    /**
     * Default detector; initDocumentDetectorService swaps it for the ML Kit one when the client
     * config lacks the ai_document_detector feature.
     */
    private var documentDetectorImplementation: DocumentDetectionFactory.DocumentDetectorImplementation = DocumentDetectionFactory.DocumentDetectorImplementation.FaceTextDocumentDetectorService
    var documentDetectionFactory : DocumentDetectionFactory? = null

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * orchestrator and runs the turn-document Runnables there.
     */
    private val alertTimer = Handler()
    private var manualFrameCaptured : ByteArray? = null


    init {

        this.aliceCaptureCamera = AliceCameraFactoryProvider.get(AliceCameraType.ANDROID_CAMERA1, context, this, cameraPreview)
    }

    override fun onInitializedCamera() {
        aliceCaptureCamera?.let {
            val isStarted = it.start(CameraType.BACK_CAMERA)
            if (isStarted) {
                // Stored before initDocumentDetectorService and the delegate call, because
                // getDocumentGuides reads it.
                canvasSize = it.getFrameLayoutSize()!!
                initFrameMetadata()

                initDocumentDetectorService()

                orchestratorDelegate.onInitCamera(canvasSize, getDocumentGuides())
            }
        }
    }

    private fun initDocumentDetectorService() {
        // The detector always starts configured for the front side with default document
        // properties and the guides in image coordinates.
        val detectorConfig = DocumentDetectorConfig(DocumentSide.FRONT, DocumentProperties(), frameMetadata, getDocumentGuides())

        if(!clientConfig.hasFeature("ai_document_detector")) {
            documentDetectorImplementation = DocumentDetectionFactory.DocumentDetectorImplementation.MLKitDocumentDetectorService
        }

        documentDetectionFactory = DocumentDetectionFactory((documentDetectorImplementation))
        documentDetectorService = documentDetectionFactory!!.create(detectorConfig, context)
    }

    /**
     * Maps the on-screen guide rectangle into camera-image pixels. It scales by the ratio of image
     * width to view width and centres the scaled view height inside the image height.
     */
    private fun getDocumentGuides(): Rect {
        val documentGuidesPercentage = 0.64f
        val documentGuidesRect = getGuidesRect(documentGuidesPercentage, canvasSize.width, canvasSize.height)
        // Calculate guides rect adapted to image size (make it proportional to view)
        val targetWidth = aliceCaptureCamera?.imageResolutionWidth!!
        val resizeProportion = targetWidth.toFloat() / canvasSize.width
        // For example, a 1080x1920 canvas and a 720x1440 image give a proportion of 720/1080 ≈
        // 0.667, a scaled height of 1280 and an offset of (1440-1280)/2 = 80 added to top and
        // bottom.
        if (canvasSize.height != aliceCaptureCamera?.imageResolutionHeight!!) {
            val cameraHeightFullScreen = canvasSize.height * resizeProportion
            val offset = (aliceCaptureCamera?.imageResolutionHeight!! - cameraHeightFullScreen) / 2
            documentGuidesRect.top = (documentGuidesRect.top * resizeProportion).toInt() + offset.toInt()
            documentGuidesRect.bottom = (documentGuidesRect.bottom * resizeProportion).toInt() + offset.toInt()
        }
        // Left and right are only scaled, with no offset, since the proportion comes from the
        // widths; when the widths match the proportion is 1 and this block is skipped.
        if (aliceCaptureCamera?.imageResolutionWidth!! != canvasSize.width) {
            documentGuidesRect.left = (documentGuidesRect.left * resizeProportion).toInt()
            documentGuidesRect.right = (documentGuidesRect.right * resizeProportion).toInt()
        }
        return documentGuidesRect
    }

    private fun initIdentifyService(){
        // Identify step; it pulls frames through processFrame and reports through
        // onDocumentIdentified and onIdentifyFeedback.
        identifyService = IdentifyService(this, onboardingClient, documentDetectorService!!, frameMetadata, getDocumentGuides(), arrayListOf(DocumentType.IDCARD), "ESP")
        identifyService!!.start()
    }

    private fun initAddDocumentService(documentConfig : DocumentConfig, documentId : String, detectedDocumentProperties : DocumentProperties){
        addDocumentService = AddDocumentService(this, getDocumentGuides(), documentDetectorService!!, onboardingClient, frameMetadata, documentConfig, documentId, detectedDocumentProperties)
        // In automatic mode, the frame current when the service is created is fed to it right
        // away.
        if(!manualCaptureActivated) addDocumentService!!.processFrame(currentFrame)
    }

    private fun createDocument(documentConfig : DocumentConfig, detectedDocumentProperties : DocumentProperties){
        // Document creation runs through the client callback; the add-document step is only
        // created on success, and failure shows the technical error texts.
        onboardingClient.createDocument(documentConfig) { result ->
            when (result){
                is OnboardingClient.Response.Success ->{
                    // Throws if the content is not JSON, has no document_id, or holds a non-string
                    // value there.
                    val documentId: String = JSONObject(result.message.content)["document_id"] as String
                    initAddDocumentService(documentConfig, documentId, detectedDocumentProperties)
                }
                is OnboardingClient.Response.Failure -> orchestratorDelegate.onError(
                    context.getString(R.string.onboarding_error_title_technical),
                    context.getString(R.string.onboarding_error_subtitle_technical)
                )
            }
        }
    }

    override fun onFrameCaptured(cameraFrame: ByteArray, hardwareOrientation: Int) {
        // Keeps only a reference to the newest frame; the services read whatever this holds at the
        // moment they ask.
        currentFrame = cameraFrame
    }

    override fun onBitmapCaptured(bitmap: Bitmap, hardwareOrientation: Int) {
        TODO("Not yet implemented")
    }

    override fun onFirstFrameCaptured() {
        // The identify service is started here, so setDocumentType, restartIdentify and
        // processFrame do nothing before this callback.
        initIdentifyService()
    }

    fun setManualCapture(){
        manualCaptureActivated = true
    }

    private fun initFrameMetadata() {
        // Width and height are taken from the camera's height and width respectively; rotation
        // comes from the camera's hardware orientation, and facing matches the back camera started
        // above.
        frameMetadata = FrameMetadata.Builder()
            .setWidth(aliceCaptureCamera?.imageResolutionHeight!!)
            .setHeight(aliceCaptureCamera?.imageResolutionWidth!!)
            .setRotation(aliceCaptureCamera?.hardwareOrientation!!)
            .setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
            .build()
    }

    fun release() {
        // Clearing the services turns later processFrame and addFrame callbacks into no-ops
        // through the safe calls.
        this.identifyService = null
        this.addDocumentService = null
        aliceCaptureCamera?.releaseMediaRecorder()
        aliceCaptureCamera?.finish()
    }

    override fun processFrame() {
        identifyService?.processFrame(currentFrame)
    }

    override fun onDocumentIdentified(documentConfig: DocumentConfig, detectedDocumentProperties: DocumentProperties) {
        // The UI is told first; then backend document creation starts, and on success it leads to
        // initAddDocumentService.
        orchestratorDelegate.onDocumentIdentified(documentConfig)
        createDocument(documentConfig, detectedDocumentProperties)
    }

    override fun onIdentifyFeedback(identifyFeedback: IdentifyFeedback) {
        orchestratorDelegate.onIdentifyFeedback(identifyFeedback)
    }

    override fun addFrame() {
        addDocumentService?.processFrame(currentFrame)
    }

    override fun onDocumentAdded() {
        orchestratorDelegate.onDocumentAdded()
    }

    /**
     * Timeline: the front animation starts now, the turn-document animation follows at 2 s, and at
     * 7 s the delegate is told and, in automatic mode, the add step restarts.
     */
    override fun onFrontCaptured() {
        orchestratorDelegate.showFrontCapturedAnimation()

        val finishTurnDocument = Runnable {
            orchestratorDelegate.onFrontCaptured()
            if(!manualCaptureActivated) addDocumentService?.restartProcess()
        }

        val startTurnDocument = Runnable {
            orchestratorDelegate.showTurnDocumentAnimation()
            alertTimer.postDelayed(finishTurnDocument, 5000L)
        }

        alertTimer.postDelayed(startTurnDocument, 2000L)
    }

    override fun onAddDocumentFeedback(addDocumentFeedback: AddDocumentFeedback) {
        orchestratorDelegate.onShowFeedback(addDocumentFeedback)
    }

    override fun onShowAlert() {
        TODO("Not yet implemented")
    }

    override fun updateProgressBar(progress: Int) {
        orchestratorDelegate.updateProgressBar(progress)
    }

    fun retryButton() {
        addDocumentService?.restartProcess()
    }

    fun captureButtonPressed(){
        // Keeps the user-chosen frame and hands it with the metadata to the delegate; nothing is
        // sent to the backend here.
        manualFrameCaptured = currentFrame
        orchestratorDelegate.manualFrameCaptured(currentFrame, frameMetadata)
    }

    fun setDocumentType(documentType: DocumentType) {
        identifyService?.setDocumentTypeSelected(documentType)
    }

    fun restartIdentify() {
        identifyService?.restart()
    }

    fun sendManualFrame(){
        // Passes the latest camera frame to the add-document service with the boolean flag true;
        // does nothing if that service was not created yet or was released.
        this.addDocumentService?.sendFrame(currentFrame, true)
    }

    override fun onCameraEvent(cameraEvent: Event) {
    }

    override fun onCameraError(cameraError: AliceCaptureCameraDelegate.CameraError, message: String) {
    }

    override fun onSurfaceChangedError() {
    }

}
