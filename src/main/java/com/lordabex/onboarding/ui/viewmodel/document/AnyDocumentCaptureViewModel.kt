/*
 * Drives the document capture screen. start reads the launch intent, builds the starting document
 * state and creates a DocumentCaptureOrchestrator, which reports back through the delegate methods
 * here. Each callback turns an orchestrator event into a LiveData post carrying the shared
 * modelConfig and, where relevant, the current documentConfig. The button handlers forward user
 * actions to the orchestrator. start must run before any callback that dereferences
 * documentConfig, and onCleared releases the orchestrator.
 */
package com.lordabex.onboarding.ui.viewmodel.document

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.FEATURE_CAMERA_FLASH
import android.graphics.Rect
import android.util.Size
import android.widget.FrameLayout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.di.DocumentCaptureOrchestrator
import com.lordabex.onboarding.di.DocumentCaptureOrchestratorDelegate
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.ui.view.document.AnyDocumentViewConfig
import com.lordabex.onboarding.utils.AddDocumentFeedback
import com.lordabex.onboarding.utils.IdentifyFeedback
import com.lordabex.onboarding.utils.isGooglePlayServicesAvailable
import com.google.gson.Gson

internal class AnyDocumentCaptureViewModel : ViewModel(), DocumentCaptureOrchestratorDelegate {

    /**
     * Every event is published with postValue, so several posts made before the main thread runs
     * deliver only the last value.
     */
    val showFeedback = MutableLiveData<Triple<AddDocumentFeedback, AnyDocumentViewConfig, DocumentConfig>>()
    val showAlertError = MutableLiveData<Pair<String, String>>()
    val setAddDocumentUX = MutableLiveData<Triple<AnyDocumentViewConfig, DocumentConfig, Boolean>>()
    val initIdentifyUX = MutableLiveData<Pair<AnyDocumentViewConfig, DocumentConfig>>()
    val showManualCapture = MutableLiveData<AnyDocumentViewConfig>()
    val processFinished = MutableLiveData<AnyDocumentViewConfig>()
    val progressBar = MutableLiveData<Int>()
    val identifyFeedback = MutableLiveData<Pair<IdentifyFeedback, ArrayList<DocumentType>>>()
    val manualFrameCaptured = MutableLiveData<Triple<ByteArray, FrameMetadata, AnyDocumentViewConfig>>()
    val showTurnDocumentAnimation = MutableLiveData<Triple<AnyDocumentViewConfig, DocumentConfig, Boolean>>()
    /**
     * Posted with null in onFrontCaptured, so observers receive only the signal, not a pair.
     */
    val hiddeTurnDocumentAnimation = MutableLiveData<Pair<AnyDocumentViewConfig, DocumentConfig>>()
    val showFrontCapturedAnimation = MutableLiveData<AnyDocumentViewConfig>()

    private var captureOrchestrator: DocumentCaptureOrchestrator? = null
    /**
     * Becomes true when capture switches to manual and is never cleared in this class. It is
     * passed to the UI with the identified document and with the turn animation.
     */
    private var manualCapture = false
    private var isFlashAvailable = false

    /**
     * The document being captured. It is replaced when the orchestrator identifies a type and
     * flipped to BACK once the front is captured.
     */
    private var documentConfig: DocumentConfig? = null

    private var frontWithManualCapture = false

    /**
     * One instance per view model, passed by reference in every event. Fields filled later, such
     * as the canvas size, therefore show up in objects already posted.
     */
    private var modelConfig = AnyDocumentViewConfig()


    fun start(context: Context, preview: FrameLayout, intent: Intent) {
        isFlashAvailable = context.packageManager
            .hasSystemFeature(FEATURE_CAMERA_FLASH)

        // Starts as a generic front-side document. The issuingCountry extra is required, and its
        // value fills both the full and the short country fields.
        documentConfig = DocumentConfig(
            type = DocumentType.DOCUMENT,
            side = DocumentSide.FRONT,
            issuingCountry = intent.getStringExtra("issuingCountry")!!,
            shortIssuingCountry = intent.getStringExtra("issuingCountry")!!
        )

        modelConfig.dismissButton = intent.getBooleanExtra("dismissButton", false)
        // If the clientConfig extra is missing, Gson returns null here.
        modelConfig.clientConfig =
            Gson().fromJson(intent.getStringExtra("clientConfig"), ClientConfig::class.java)
        // The extra must be an ArrayList. Because of erasure, this cast does not check the element
        // types.
        modelConfig.allowedTypes =
            intent.getSerializableExtra("allowedTypes") as ArrayList<DocumentType>
        modelConfig.documentStageConfig =
            intent.getParcelableExtra<DocumentStageConfig>("documentStageConfig")!!


        // Required: a missing client extra throws before the orchestrator is built.
        val client = intent.getParcelableExtra<OnboardingClient>("client")!!

        // Created after documentConfig and modelConfig are filled, so delegate callbacks from it
        // find both set.
        captureOrchestrator = DocumentCaptureOrchestrator(
            context,
            preview,
            modelConfig.clientConfig, client,
            this
        )

        // Without Google Play services, capture falls back to manual mode from the start.
        if (!isGooglePlayServicesAvailable(context)) {
            setManualCapture()
            captureOrchestrator?.setManualCapture()
        }
    }

    override fun onError(title: String, message: String) {
        showAlertError.postValue(Pair(title, message))
    }

    override fun onInitCamera(
        canvasSize: Size,
        documentGuidesDisplayRect: Rect
    ) {
        // The camera geometry is stored on the shared config before initIdentifyUX fires, so the
        // posted config already carries it.
        modelConfig.canvasSize = canvasSize
        modelConfig.documentGuidesDisplayRect = documentGuidesDisplayRect

        initIdentifyUX.postValue(
            Pair(
                modelConfig,
                documentConfig!!
            )
        )
    }

    override fun setManualCapture() {
        manualCapture = true
        showManualCapture.postValue(modelConfig)
        captureOrchestrator?.setManualCapture()
    }

    /**
     * Replaces the start-time document with the identified one. Later feedback and animation
     * events use this instance.
     */
    override fun onDocumentIdentified(documentConfig: DocumentConfig) {
        this.documentConfig = documentConfig
        setAddDocumentUX.postValue(
            Triple(
                modelConfig,
                documentConfig,
                manualCapture
            )
        )
    }

    override fun onDocumentAdded() {
        processFinished.postValue(modelConfig)
    }

    override fun onShowFeedback(feedback: AddDocumentFeedback) {
        showFeedback.postValue(
            Triple(
                feedback,
                modelConfig,
                documentConfig!!
            )
        )
    }

    override fun updateProgressBar(progress: Int) {
        progressBar.postValue(progress)
    }

    override fun showFrontCapturedAnimation() {
        showFrontCapturedAnimation.postValue(modelConfig)
    }

    override fun onFrontCaptured() {
        // Mutates the current config in place, so the BACK side is also visible through any
        // reference already posted.
        documentConfig?.side = DocumentSide.BACK

        hiddeTurnDocumentAnimation.postValue(null)
    }

    override fun onIdentifyFeedback(feedback: IdentifyFeedback) {
        // Pairs the feedback with the allowed types read from the intent in start.
        identifyFeedback.postValue(Pair(feedback, modelConfig.allowedTypes))
    }

    override fun manualFrameCaptured(frame: ByteArray, frameMetadata: FrameMetadata) {
        manualFrameCaptured.postValue(
            Triple(frame, frameMetadata, modelConfig)
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the orchestrator when the view model is destroyed.
        captureOrchestrator?.release()
    }

    /**
     * These handlers forward UI actions to the orchestrator and do nothing if start has not run.
     */
    fun retryButton() {
        captureOrchestrator?.retryButton()
    }

    fun identifyRetryPressed() {
        captureOrchestrator?.restartIdentify()
    }

    fun captureButtonPressed() {
        captureOrchestrator?.captureButtonPressed()
    }

    fun selectDocumentType(documentType: DocumentType) {
        captureOrchestrator?.setDocumentType(documentType)
    }

    fun sendManualFrame() {
        captureOrchestrator?.sendManualFrame()
    }

    /**
     * Requires documentConfig, which is set in start. Otherwise the !! throws.
     */
    override fun showTurnDocumentAnimation() {
        showTurnDocumentAnimation.postValue(
            Triple(
                modelConfig,
                documentConfig!!,
                manualCapture
            )
        )
    }
}
