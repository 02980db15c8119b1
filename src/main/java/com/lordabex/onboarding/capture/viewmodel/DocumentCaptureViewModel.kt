/*
 * Connects a DocumentCapturePresenter to the UI. It builds the presenter from the launch intent
 * extras, forwards user actions to it, and republishes each CaptureDelegate callback as a LiveData
 * value. The view configuration and the current DocumentSelection are shared state carried in most
 * posted values. initialize must run first: before it the presenter is null, so the forwarding
 * calls do nothing, and callbacks that dereference documentConfig with !! throw.
 */
package com.lordabex.onboarding.capture.viewmodel

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.util.Size
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lordabex.onboarding.analysis.CaptureFeedback
import com.lordabex.onboarding.analysis.FeedbackReason
import com.lordabex.onboarding.analysis.isPlayServicesAvailable
import com.lordabex.onboarding.capture.CaptureDelegate
import com.lordabex.onboarding.capture.DocumentCapturePresenter
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.ui.view.document.DocumentViewConfig
import com.google.gson.Gson

internal class DocumentCaptureViewModel : ViewModel(), CaptureDelegate {
    /**
     * A single instance, mutated in place and posted by reference, so observers of different
     * streams all see the same object.
     */
    private var uiState = DocumentViewConfig()
    val captureResultLive = MutableLiveData<Triple<CaptureFeedback, DocumentViewConfig, DocumentSelection>>()
    private val alertTextLive = MutableLiveData<Pair<String, String>>()
    /**
     * Starts as the front of a generic document, is switched to BACK by onCaptureStarted, and is
     * replaced whole by onDocumentConfigured.
     */
    private var documentConfig: DocumentSelection? = null
    val docConfigLive = MutableLiveData<Triple<DocumentViewConfig, DocumentSelection, Boolean>>()
    val canvasStateLive = MutableLiveData<Pair<DocumentViewConfig, DocumentSelection>>()
    val errorStateLive = MutableLiveData<DocumentViewConfig>()
    val docStateLive = MutableLiveData<DocumentViewConfig>()
    val progressLive = MutableLiveData<Int>()
    val feedbackLive = MutableLiveData<Pair<FeedbackReason, ArrayList<DocumentType>>>()
    val frameLive = MutableLiveData<Triple<ByteArray, FrameMetadata, DocumentViewConfig>>()
    val verifiedStateLive = MutableLiveData<Triple<DocumentViewConfig, DocumentSelection, Boolean>>()
    val backActionLive = MutableLiveData<Pair<DocumentViewConfig, DocumentSelection>>()
    val resetLive = MutableLiveData<DocumentViewConfig>()
    private var captureController: DocumentCapturePresenter? = null
    /**
     * Set by abortCapture and never cleared in this class; it is sent with docConfigLive and
     * verifiedStateLive values.
     */
    private var retryLocked = false
    private var hasFlash = false

    fun restartDocumentCapture() {
        captureController?.restartDocumentSession()
    }

    fun resumeCapture() {
        captureController?.resumeFrameSession()
    }

    fun setDocumentType(documentType: DocumentType) {
        captureController?.setDocumentType(documentType)
    }

    fun captureDocument() {
        captureController?.flushCurrentFrame()
    }

    /**
     * Each !! and the unchecked allowedTypes cast throw if the intent lacks that extra or carries
     * another type. The single issuingCountry extra fills both country fields.
     */
    fun initialize(context: Context, preview: FrameLayout, intent: Intent) {
        hasFlash = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

        documentConfig = DocumentSelection(
            DocumentType.DOCUMENT,
            DocumentSide.FRONT,
            intent.getStringExtra("issuingCountry")!!,
            intent.getStringExtra("issuingCountry")!!
        )

        uiState.showBranding = intent.getBooleanExtra("dismissButton", false)
        uiState.clientConfig = Gson().fromJson(
            intent.getStringExtra("clientConfig"),
            ClientConfig::class.java
        )
        uiState.allowedTypes =
            intent.getSerializableExtra("allowedTypes") as ArrayList<DocumentType>
        uiState.documentStageConfig =
            intent.getParcelableExtra("documentStageConfig")!!

        // Passing this as the delegate makes the presenter the source of every callback below.
        captureController = DocumentCapturePresenter(
            context,
            preview,
            uiState.clientConfig,
            intent.getParcelableExtra("client")!!,
            this
        )

        // Without Play Services, the session is locked and the error state is posted before any
        // capture starts.
        if (!isPlayServicesAvailable(context)) {
            abortCapture()
            captureController?.disableCapture()
        }
    }

    /**
     * backActionLive receives null rather than a pair, so its observers must accept null.
     */
    override fun onCaptureStarted() {
        documentConfig?.side = DocumentSide.BACK
        backActionLive.postValue(null)
    }

    override fun onCaptureCompleted() {
        docStateLive.postValue(uiState)
    }

    /**
     * postValue works from any thread and delivers on the main thread; if several values post
     * before delivery, observers get only the last one.
     */
    override fun onProgressUpdated(progress: Int) {
        progressLive.postValue(progress)
    }

    override fun onStatusChanged(feedback: FeedbackReason) {
        feedbackLive.postValue(Pair(feedback, uiState.allowedTypes))
    }

    override fun onCanvasReady(canvasSize: Size, documentGuidesDisplayRect: Rect) {
        uiState.canvasSize = canvasSize
        uiState.documentGuidesDisplayRect = documentGuidesDisplayRect
        canvasStateLive.postValue(Pair(uiState, documentConfig!!))
    }

    /**
     * Later canvas, turn and feedback events carry this replacement selection.
     */
    override fun onDocumentConfigured(documentConfig: DocumentSelection) {
        this.documentConfig = documentConfig
        docConfigLive.postValue(Triple(uiState, documentConfig, retryLocked))
    }

    /**
     * Also callable from the UI; once it runs, later config and turn events report the lock as
     * true.
     */
    fun abortCapture() {
        retryLocked = true
        errorStateLive.postValue(uiState)
        captureController?.disableCapture()
    }

    override fun onCleared() {
        super.onCleared()
        captureController?.release()
    }

    override fun onManualFrameCaptured(frame: ByteArray, frameMetadata: FrameMetadata) {
        frameLive.postValue(Triple(frame, frameMetadata, uiState))
    }

    override fun onDocumentTurnRequested() {
        verifiedStateLive.postValue(Triple(uiState, documentConfig!!, retryLocked))
    }

    override fun onRestartRequested() {
        resetLive.postValue(uiState)
    }

    override fun onFeedbackReceived(feedback: CaptureFeedback) {
        captureResultLive.postValue(Triple(feedback, uiState, documentConfig!!))
    }

    fun captureManualFrame() {
        captureController?.captureManualFrame()
    }
}
