/*
 * Runs a camera screen that captures one side of an identity document and uploads it through the
 * onboarding client, finishing with a result intent. onCreate reads the intent extras, posts a 12
 * s timeout runnable and queues the camera permission request; onResume and onRestart create the
 * camera controller, and the first onCameraClosed callback with a back camera available builds the
 * overlay views and the document detector. In AUTO mode each preview frame goes to the detector,
 * and a successful detection uploads that frame as a JPEG; the server status code then drives the
 * progress bar, the retry counters, the feedback alerts or a finish with RESULT_OK. In MANUAL mode
 * a shutter tap freezes the next frame and shows send and retry buttons. The flags isProcessing,
 * isClosing, isRotating and isManualProcessing, together with whether a dialog is showing, gate
 * frame handling and uploads.
 */
package com.lordabex.onboarding.activities.document

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.AttrIds
import com.lordabex.onboarding.ColorResources
import com.lordabex.onboarding.DimenIds
import com.lordabex.onboarding.DrawableIds
import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.ViewIds
import com.lordabex.onboarding.analysis.CaptureFeedback
import com.lordabex.onboarding.analysis.CaptureQualityTracker
import com.lordabex.onboarding.analysis.DialogBuilder
import com.lordabex.onboarding.analysis.FontType
import com.lordabex.onboarding.analysis.LocalizationStore
import com.lordabex.onboarding.analysis.TextFontHelper
import com.lordabex.onboarding.analysis.dismissResultCode
import com.lordabex.onboarding.analysis.failureResultCode
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.camera.CameraFactory
import com.lordabex.onboarding.camera.CameraType
import com.lordabex.onboarding.camera2.CameraFacing
import com.lordabex.onboarding.camera2.CameraListener
import com.lordabex.onboarding.camera2.CameraView
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.data.CredentialsType
import com.lordabex.onboarding.documentdetector.api.DetectionSuccess
import com.lordabex.onboarding.documentdetector.api.DocumentDetector
import com.lordabex.onboarding.documentdetector.api.DocumentDetectorConfig
import com.lordabex.onboarding.documentdetector.api.Failure
import com.lordabex.onboarding.documentdetector.impl.DetectorFactory
import com.lordabex.onboarding.document.DocumentConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.ManualAlertConfig
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.events.new_.Tools.DocumentDetectionsRegister
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.doccapture.action.DocAutoRetried
import com.lordabex.onboarding.events.new_.doccapture.action.DocCaptureOrientationSwitched
import com.lordabex.onboarding.events.new_.doccapture.action.DocManualCaptured
import com.lordabex.onboarding.events.new_.doccapture.action.DocManualRetried
import com.lordabex.onboarding.events.new_.doccapture.action.DocManualStarted
import com.lordabex.onboarding.events.new_.doccapture.action.DocManualUploaded
import com.lordabex.onboarding.events.new_.doccapture.debug.DocAutoAlertShown
import com.lordabex.onboarding.events.new_.doccapture.debug.DocAutoSent
import com.lordabex.onboarding.events.new_.doccapture.debug.DocManualSent
import com.lordabex.onboarding.events.new_.doccapture.debug.DocumentDetectorHasFailed
import com.lordabex.onboarding.events.new_.doccapture.screen.DocCapture
import com.lordabex.onboarding.ux.GuidesOrientation as GuideOrientation
import com.lordabex.onboarding.guide.GuideScreen
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.ImageCropper
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.stage.card.FloatingButton
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * Registered as the camera's CameraListener, so preview frames, camera errors and the
 * camera-closed event that triggers view setup all arrive through the overrides below.
 */
class DocumentCapturerActivity : AppCompatActivity(), CameraListener {

    // ---------- State ----------
    private lateinit var documentId:                   String
    /**
     * Parcelled in through the "client" extra; it performs uploadDocument and fetchDocument and
     * reports back through callbacks that run the status handling below.
     */
    private lateinit var onboardingClient:             OnboardingClient
    private lateinit var documentSide:                 DocumentSide
    /**
     * Supplies the document type and issuing country used for labels, guide images, instructions
     * and feedback lookups.
     */
    private lateinit var documentConfig:               DocumentSelection
    /**
     * Per-side settings: the default aspect ratio and whether mixed orientation is allowed are
     * read from it in onCreate, and it is passed to the detector config.
     */
    private lateinit var documentProperties:           DocumentConfig
    /**
     * Replaced in onCreate by the side's default ratio; a value above 1.0 selects VERTICAL guides,
     * anything else HORIZONTAL.
     */
    private var documentAspectRatio:                   Float = 0.64f
    /**
     * Current guide orientation; rotateGuides changes it, and the guide image, mask rectangle and
     * selected switch button all follow it.
     */
    private lateinit var guidesOrientation:            GuideOrientation
    /**
     * When false, the orientation button handlers and rotateGuides do nothing,
     * updateCanvasBackgrounds returns early and the switch container is never shown.
     */
    private var orientationSwitchable: Boolean =       false
    /**
     * From the "onboardingCommands" extra; when true, back and close attach Result.Dismissed under
     * RESULT_OK instead of finishing with no result set.
     */
    private var returnsCommandResults: Boolean =       false
    /**
     * Guide rectangle in canvas (display) pixels, as reported by the mask view; used to place the
     * guide icon, progress bar, check icon and header height.
     */
    private lateinit var documentGuidesDisplayRect:    Rect
    /**
     * The same guide rectangle mapped into camera image pixels by computeGuideRects; the detector
     * and the upload bounding box are based on it.
     */
    private lateinit var documentGuidesCameraRect:     Rect
    /**
     * "AUTO" leaves the country label empty, and "ROU" with an ID card front in horizontal
     * orientation selects the passport-shaped guide image.
     */
    private lateinit var documentIssuingCountry:       String
    private lateinit var canvasSize:                   ResolutionSize
    /**
     * Latest preview buffer; it is not overwritten while manual processing is on, so the frozen
     * frame is the one a manual send uploads.
     */
    private lateinit var currentFrame:                 ByteArray
    private lateinit var currentFrameMetadata:         FrameMetadata
    /**
     * Bounding box sent with each upload, recomputed whenever the guides move.
     */
    private lateinit var captureRegionRect:            Rect
    /**
     * Runs validateDocument; it is posted on autoCaptureHandler and cancelled or reposted by
     * scheduleAutoCapture and cancelAutoCapture.
     */
    private lateinit var mRunnable:                    Runnable

    /**
     * Makes the view build in onCameraClosed happen once, even though the camera closes again on
     * every pause.
     */
    private var viewsInitialized =                     false
    private var permissionsGranted =                   false
    private var askForPermission =                     false
    /**
     * True while an upload or fetch is outstanding; sendCurrentFrame, validateDocument and
     * showDocumentGuides return early while it is set, so detections arriving during an upload are
     * dropped.
     */
    private var isProcessing: Boolean =                false
    /**
     * Set once a manual capture is sent; while it is true, back presses are ignored and onPause
     * does not close the activity. Non-200 responses and the retry buttons clear it.
     */
    private var isSubmitting: Boolean =                false
    /**
     * Set once the screen is finishing (accepted upload, back press, close); frame handling, sends
     * and alerts stop acting on new input.
     */
    private var isClosing: Boolean =                   false
    /**
     * One-shot flag set by the shutter button and consumed by the next preview frame in MANUAL
     * mode.
     */
    private var manualCaptureRequested =               false
    /**
     * True from the moment a manual frame is frozen until resetCaptureUi; onPreviewFrame returns
     * before storing new frames while it is set.
     */
    private var isManualProcessing =                   false
    private var timeoutAlertShown =                    false
    /**
     * True while the guide icon is on screen; fadeOutGuidesAfter acts only when it is set, and
     * showDocumentGuides rebuilds only when it is clear.
     */
    private var isGuideShowing =                       false
    private var isFadingOut =                          false
    /**
     * Set for the duration of rotateGuides so that frames, uploads and retry dialogs are ignored
     * while the layout is being recomputed.
     */
    private var isRotating =                           false
    /**
     * First read from the "dismissButton" extra, then overwritten in onCreate by the stage
     * config's withDismissButton.
     */
    private var showDismissButton =                    false
    /**
     * Becomes true once the alert count reaches manualThreshold and then stays true, adding the
     * manual-capture button to every later alert.
     */
    private var showManualFallback =                   false
    /**
     * Flash and torch controls are created only when the device reports a camera flash and the
     * stage config allows the torch; flashOn is the state the user last chose.
     */
    private var hasFlash =                             false
    private var flashOn =                              false
    private var torchAllowed =                         false
    /**
     * Makes startProgressAnimation post its repeating runnable only once; later calls only change
     * progressStage.
     */
    private var progressPosted =                       false

    /**
     * Stays true unless the AI detector feature is enabled and Play services are not available, in
     * which case the screen starts directly in manual mode.
     */
    private var playServicesAvailable =                true

    var captureMode =                                  CaptureMode.AUTO
    /**
     * Collects the server's rejection codes and error counters; its limits decide when a feedback
     * alert or retry dialog appears, and it turns the collected codes into the alert text.
     */
    private var attemptTracker =                       CaptureQualityTracker()
    /**
     * Counts detector failures; the analytics event is published only when the count equals
     * maxDetectorFailures, so it is sent once per screen.
     */
    private var frameFailureCount =                    0
    private var alertCount =                           0
    private var errorCount =                           0
    /**
     * Number of alerts after which the manual option is offered; 0 disables the manual option.
     */
    private var manualThreshold =                      2

    private val documentAction =                       "addDocument"
    /**
     * Holds the 12 s timeout runnable, separate from mainHandler so that cancelling the timeout
     * does not stop the progress animation.
     */
    private val autoCaptureHandler =                   Handler()
    /**
     * Value shown on the progress bar, from 0 to 100; validateDocument treats exactly 1 as a
     * special case.
     */
    private var captureProgress =                      0
    /**
     * After 12 000 ms without a reschedule, validateDocument evaluates the collected feedback and
     * shows an alert.
     */
    private val autoCaptureDelayMs =                   12000
    /**
     * Drives the progress animation loop; onDestroy removes everything posted to it.
     */
    val mainHandler =                                  Handler(Looper.getMainLooper())
    private var lastAttemptTime =                      Date().time
    /**
     * Shared dialog builder; whether it is showing gates preview frames, uploads, retry dialogs
     * and timeouts.
     */
    private var currentDialog: DialogBuilder?          = DialogBuilder(this)
    /**
     * Target band for the progress animation: 1 climbs to 33, 2 to 66, 3 to 100; at 0 nothing
     * moves.
     */
    private var progressStage =                        0
    private val maxDetectorFailures =                  4

    /**
     * Defaults to the face/text detector; setupDetector switches it to the ML Kit implementation
     * when the client has the "ai_document_detector" feature.
     */
    var detectorServiceType =                          DetectorFactory.DetectorImplementation.FaceTextDocumentDetectorService
        private set

    // ---------- Collaborators / Components ----------
    private var documentDetector:           DocumentDetector?                         = null
    private var detectorFactory:            DetectorFactory?                          = null
    /**
     * Created in onResume and onRestart, finished and nulled in onPause.
     */
    private var cameraController:           CameraView?                               = null
    private var analyticsTracker:           EventPublisher?                           = EventPublisherRegistry.getInstance()
    /**
     * Source of the canvas size and guide rectangle, and owner of the highlight shown behind the
     * guides.
     */
    private var mUXDocumentMaskView:        GuideScreen?                              = null
    /**
     * Semi-transparent image of the expected document drawn over the guide rectangle;
     * showDocumentGuides removes and recreates it.
     */
    private var documentIconView:           ImageView?                                = null
    private lateinit var shutterButton:     FloatingButton
    private lateinit var capturedImageView: ImageView
    private lateinit var sendButton:        Button
    private lateinit var retryButton:       Button
    private lateinit var imageViewCheckAnimation: ImageView
    private lateinit var flashButton:       Button
    private lateinit var progressBar:       ProgressBar
    private var previewContainer:           FrameLayout?                              = null
    private var instructionsView:           TextView?                                 = null
    private lateinit var captureTitle:       TextView
    private lateinit var captureDescription: TextView
    private lateinit var captureCountry:     TextView
    private var clientConfig:               ClientConfig?                             = null
    /**
     * Counts every detection result; the counts are attached to the analytics event of each
     * feedback alert.
     */
    private var detectionRegister =         DocumentDetectionsRegister()
    /**
     * Parallel queues of permission names and request codes, consumed from the head by
     * requestNextPermission and onRequestPermissionsResult.
     */
    private val pendingPermissions: LinkedList<String> =                              LinkedList<String>()
    private val pendingPermissionCodes: LinkedList<Int> =                             LinkedList<Int>()

    /**
     * Ignored unless this side allows mixed orientation; rotateGuides also ignores a request for
     * the orientation already shown.
     */
    fun onHorizontalOrientationButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (!orientationSwitchable) return
        this.rotateGuides(GuideOrientation.HORIZONTAL)
    }

    /**
     * Same as the horizontal handler, for the vertical orientation.
     */
    fun onVerticalOrientationButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (!orientationSwitchable) return
        this.rotateGuides(GuideOrientation.VERTICAL)
    }

    // ---------- Camera callbacks ----------

    override fun onPreviewFrame(data: ByteArray, rotation: Int) {
        // Drops frames while closing, while a manual frame is frozen, during rotation or while a
        // dialog is up; none of these frames replace currentFrame.
        if (isClosing || isManualProcessing || isRotating || (currentDialog?.isShowing() == true)) return
        currentFrame = data

        when (captureMode) {
            CaptureMode.AUTO -> {
                documentDetector?.let { detector ->
                    detector.detect(currentFrame) { result ->
                        when (result) {
                            is DetectionSuccess -> {
                                // Every result is counted, successful or not, before deciding
                                // whether to send.
                                val detectionResult = result.detectionResult
                                detectionRegister.countDetection(detectionResult)
                                if (detectionResult.success) {
                                    // A detection can reach here while an earlier upload is
                                    // pending; sendCurrentFrame's own guards discard it in that
                                    // case.
                                    sendCurrentFrame()
                                }
                            }

                            is Failure -> {
                                frameFailureCount++
                                if (frameFailureCount == maxDetectorFailures) {
                                    // A null failure message is sent as an empty string.
                                    analyticsTracker?.publish(DocumentDetectorHasFailed(detectorServiceType.name, result.reason.message ?: ""))
                                }
                            }
                        }
                    }
                }
            }
            // The frame that arrives after the shutter tap becomes currentFrame and is frozen;
            // setting isManualProcessing stops later frames from replacing it.
            CaptureMode.MANUAL -> {
                if (manualCaptureRequested) {
                    manualCaptureRequested = false
                    isManualProcessing = true
                    captureFrame()
                }
            }
        }
    }

    override fun onImageCaptured(data: Bitmap, orientation: Int) {
        TODO("Not yet implemented")
    }

    override fun onCameraOpened() { /* nothing */ }

    override fun onCameraError(errorType: CameraListener.CameraError, errorDescription: String) {
        print("onCameraError/$errorDescription/$errorType")
        this.showCameraError()
    }

    override fun onCameraClosed() {
        if (cameraController != null) {
            if (!cameraController?.isCameraAvailable(CameraFacing.BACK_CAMERA)!!) {
                this.showCameraError()
            } else if (!viewsInitialized) {
                this.buildFrameMetadata()
                this.initMaskView()
                this.bindTextViews()
                this.showDocumentGuides()
                this.createProgressBar()
                this.updateCanvasBackgrounds()
                this.showInstructions()
                this.computeCaptureRegion()
                this.applyClientBranding()
                viewsInitialized = true
                if (!playServicesAvailable) {
                    switchToManualMode()
                }
                this.setupDetector()
            }
        }
    }

    // ---------- Capture & Analysis Flow ----------

    private fun captureFrame() {
        // Turns the stored YUV frame into a bitmap using the frame metadata, for the frozen
        // preview image.
        val capturedFrame = ImageCropper.yuvToBitmap(currentFrame, currentFrameMetadata)

        capturedImageView = ImageView(this)
        capturedImageView.setImageBitmap(capturedFrame)
        capturedImageView.visibility = View.VISIBLE
        // Sized to the preview container, so the container must already have its size.
        val layoutParams = FrameLayout.LayoutParams(
            previewContainer?.width!!,
            previewContainer?.height!!,
            Gravity.CENTER)

        // Adds the frozen image on the UI thread and shrinks it to 93% around the container centre
        // over 150 ms as a capture cue.
        Thread {
            runOnUiThread {
                previewContainer?.addView(capturedImageView, layoutParams)
                previewContainer?.bringChildToFront(capturedImageView)
                val anim = ScaleAnimation(1.0f, 0.93f, 1.0f, 0.93f,
                    Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.5f)
                anim.duration = 150
                capturedImageView.startAnimation(anim)
            }
        }.start()
    }

    // Called when auto capture times out: evaluates the attempts and shows feedback
    private fun validateDocument() {
        // Returns without acting while closing, uploading or showing a dialog, so the timeout
        // alert cannot stack on top of another dialog.
        if (isClosing || isProcessing || currentDialog?.isShowing() == true) return
        // Feedback type comes from the tracker's recorded codes together with the document type,
        // side and country.
        val feedback = attemptTracker.determineFeedback(documentConfig.type, documentSide, documentIssuingCountry)
        // When progress is exactly 1 and the feedback is WRONG_DOC for a non-passport,
        // uploadWithProgress fetches the document and, on success, resets the bar to 0.
        if (captureProgress == 1 && feedback == CaptureFeedback.WRONG_DOC) {
            if (documentConfig.type != DocumentType.PASSPORT) {
                uploadWithProgress()
            }
        }
        // The timeout is cancelled before the alert; the alert's retry button schedules it again.
        cancelAutoCapture()
        showDocumentAlert(feedback, documentIssuingCountry)
        timeoutAlertShown = true
    }

    /**
     * Needs the frame metadata and the camera-space guide rectangle, so it must run after
     * buildFrameMetadata and initMaskView.
     */
    private fun setupDetector() {
        val config = DocumentDetectorConfig(
            this.documentSide,
            this.documentProperties,
            this.currentFrameMetadata,
            this.documentGuidesCameraRect
        )

        // The client feature flag chooses the ML Kit detector; without it the default
        // implementation is kept.
        if (clientConfig?.hasFeature("ai_document_detector") == true) this.detectorServiceType = DetectorFactory.DetectorImplementation.MLKitDocumentDetectorService

        detectorFactory = DetectorFactory(detectorServiceType)

        documentDetector = detectorFactory!!.createDetector(config, this)
    }

    /**
     * The frozen frame is sent through the same upload path as auto captures, with replace set
     * because the mode is MANUAL; the buttons are hidden even if sendCurrentFrame returned early.
     */
    private fun submitManualCapture() {
        sendCurrentFrame()
        isSubmitting = true
        sendButton.visibility = View.INVISIBLE
        retryButton.visibility = View.INVISIBLE
    }

    /**
     * Shared upload path for auto and manual captures; only one upload is started while
     * isProcessing is set.
     */
    private fun sendCurrentFrame() {
        if (isProcessing || isClosing || isRotating || (currentDialog?.isShowing() == true)) return
        isProcessing = true
        if (!this::currentFrame.isInitialized) {
            showCameraError()
            return
        }
        // Any conversion exception becomes a null crop.
        val cropped = try {
            ImageCropper.yuvToJpeg(currentFrame, currentFrameMetadata)
        } catch (e: Exception) {
            null
        }
        // A failed conversion drops the frame; in MANUAL mode the spinner is hidden and a retry
        // dialog is offered, in AUTO mode the next detection simply tries again.
        if (cropped == null) {
            isProcessing = false
            if (captureMode == CaptureMode.MANUAL) {
                hideUploadProgress()
                showCameraRetryDialog()
            }
            return
        }

        // requestTime is taken before the upload starts.
        val requestTime = Date().time
        if (captureMode == CaptureMode.MANUAL) {
            analyticsTracker?.publish(DocManualSent(documentId, documentSide.value))
        }

        // Manual uploads ask the server to replace any earlier image; the bounding box is the
        // padded camera-space guide region.
        onboardingClient.uploadDocument(
            cropped,
            documentSide,
            documentId,
            replace = captureMode == CaptureMode.MANUAL,
            boundingBox = captureRegionRect
        ) { response ->
            lastAttemptTime = Date().time
            // Cleared before the status is examined, so the next detection can start another
            // upload unless the status handling sets isClosing.
            isProcessing = false
            if (captureMode == CaptureMode.MANUAL) hideUploadProgress()
            when (response) {
                is OnboardingClient.Result.Success -> {
                    // In manual mode any status other than 200 sends the user back to the shutter
                    // screen.
                    if (captureMode == CaptureMode.MANUAL && response.message.statusCode != 200) { isSubmitting = false; resetCaptureUi() }
                    when (response.message.statusCode) {
                        // Accepted. isClosing stops further frames; stage 3 ramps the bar from 66
                        // to 100 in steps of 2 every 20 ms (17 ticks, about 340 ms), and the check
                        // animation finishes the activity with RESULT_OK after 1.5 s.
                        200 -> {
                            if (captureMode != CaptureMode.MANUAL) analyticsTracker?.publish(DocAutoSent(documentId, documentSide.value))
                            isClosing = true
                            progressStage = 3
                            captureProgress = 66
                            startProgressAnimation()
                            setMaskVisibility(true)
                            if (captureMode != CaptureMode.MANUAL) fadeOutGuidesAfter()
                            showCheckAnimation {
                                setResult(RESULT_OK, buildResultIntent(response))
                                finish()
                            }
                        }

                        // Partial acceptance. Counters reset, the stage advances (first 206: 0 to
                        // 1, bar climbs to 33; second: 1 to 2, climbs to 66), and the 12 s timeout
                        // restarts.
                        206 -> {
                            setMaskVisibility(true)
                            attemptTracker.resetCounters()
                            attemptTracker.recordFeedback(response.message.statusCode)
                            fadeOutGuidesAfter()
                            progressStage++
                            startProgressAnimation()
                            scheduleAutoCapture()
                        }

                        // Rejection codes are only recorded; an alert appears once the tracker's
                        // retry limit is reached. Status codes not listed here cause no action.
                        211, 212, 213, 214 -> {
                            setMaskVisibility(false)
                            attemptTracker.recordFeedback(response.message.statusCode)
                            if (attemptTracker.isRetryLimitReached()) validateDocument()
                        }
                    }
                }
                is OnboardingClient.Result.Failure -> {
                    // Failure handling: an existing document counts as done, an invalid token ends
                    // the screen, connection and other errors are counted in AUTO mode or shown at
                    // once in MANUAL mode.
                    when (response.error) {
                        is OnboardingError.DataAlreadyExistsError -> {
                            // Handled like an accepted upload, but the result intent wraps
                            // Result.Failure with this error while the result code is still
                            // RESULT_OK.
                            isClosing = true
                            progressStage = 3
                            startProgressAnimation()
                            setMaskVisibility(true)
                            if (captureMode != CaptureMode.MANUAL) fadeOutGuidesAfter()
                            showCheckAnimation {
                                setResult(RESULT_OK, buildResultIntent(response))
                                finish()
                            }
                        }
                        is OnboardingError.InvalidUserTokenError -> {
                            // The caller receives failureResultCode() with the token error under
                            // the "onboardingError" extra.
                            val resultIntent = Intent()
                            resultIntent.putExtra("onboardingError", OnboardingError.InvalidUserTokenError())
                            setResult(failureResultCode(), resultIntent)
                            finish()
                        }
                        is OnboardingError.ConnectionError -> {
                            // Manual uploads show the connection error dialog at once; its retry
                            // returns to the shutter screen.
                            if (captureMode == CaptureMode.MANUAL) {
                                showErrorDialog("CONNECTION_ERROR",
                                    getString(StringIds.onboarding_error_title_connection),
                                    getString(StringIds.onboarding_error_subtitle_connection))
                                return@uploadDocument
                            }
                            // In AUTO mode connection errors are counted silently until the
                            // tracker's edge limit is reached.
                            attemptTracker.edgeCount++
                            if (!attemptTracker.isEdgeLimitReached()) return@uploadDocument
                            // The retry dialog's positive button adds no action of its own; its
                            // cancel finishes with RESULT_CANCELED.
                            showRetryDialog("CONNECTION_ERROR",
                                getString(StringIds.onboarding_error_title_connection),
                                getString(StringIds.onboarding_error_subtitle_connection))
                        }
                        else -> {
                            // Any other error: manual uploads show the technical error dialog
                            // immediately.
                            if (captureMode == CaptureMode.MANUAL) {
                                showErrorDialog("SERVER_ERROR",
                                    getString(StringIds.onboarding_error_title_technical),
                                    getString(StringIds.onboarding_error_subtitle_technical))
                                return@uploadDocument
                            }
                            // In AUTO mode the error is counted, and the retry dialog appears only
                            // once the tracker's tilt limit is reached.
                            attemptTracker.tiltCount++
                            if (!attemptTracker.isTiltLimitReached() && captureMode != CaptureMode.MANUAL) return@uploadDocument
                            // Same retry dialog as for connection errors, with the technical error
                            // texts.
                            showRetryDialog("SERVER_ERROR",
                                getString(StringIds.onboarding_error_title_technical),
                                getString(StringIds.onboarding_error_subtitle_technical))
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the stored document for this side; on success the bar drops to 0 and the guide
     * highlight is hidden.
     */
    private fun uploadWithProgress() {
        isProcessing = true
        onboardingClient.fetchDocument(documentId, documentSide) { response ->
            isProcessing = false
            if (response is OnboardingClient.Result.Success) {
                captureProgress = 0
                progressBar.progress = captureProgress
                setMaskVisibility(false)
            }
        }
    }

    /**
     * Wraps the client response in the module's Result type under the "onboardingCommandResult"
     * extra.
     */
    private fun buildResultIntent(response: OnboardingClient.Result): Intent {
        val intent = Intent()
        val result = when (response) {
            is OnboardingClient.Result.Success -> Result.Success(response.message)
            is OnboardingClient.Result.Failure -> Result.Failure(response.error)
        }
        intent.putExtra("onboardingCommandResult", result)
        return intent
    }

    /**
     * Cancel-then-post keeps at most one timeout pending; in MANUAL mode nothing is scheduled.
     */
    private fun scheduleAutoCapture() {
        if (captureMode != CaptureMode.MANUAL) {
            cancelAutoCapture()
            autoCaptureHandler.postDelayed(mRunnable, autoCaptureDelayMs.toLong())
        }
    }

    /**
     * Removes only the timeout runnable; the progress loop on mainHandler keeps running.
     */
    private fun cancelAutoCapture() {
        autoCaptureHandler.removeCallbacks(mRunnable)
    }

    // ---------- Initialization Helpers ----------

    private fun buildFrameMetadata() {
        // Built from the camera's image size and hardware orientation; the crop conversions and
        // the detector config depend on it.
        currentFrameMetadata = FrameMetadata.FrameMetadataBuilder()
            .setHeight(cameraController?.imageResolutionHeight!!)
            .setWidth(cameraController?.imageResolutionWidth!!)
            .setRotation(cameraController?.hardwareOrientation!!)
            .build()
    }

    /**
     * The mask uses the side's aspect ratio; highlight is white at alpha 180 of 255. Guide
     * rectangles are computed right after because later setup steps read them.
     */
    private fun initMaskView() {
        mUXDocumentMaskView = GuideScreen(this, documentAspectRatio)
        mUXDocumentMaskView!!.setHighlightColor(Color.argb(180, 255, 255, 255))
        computeGuideRects()
    }

    /**
     * Sets isRotating for the whole relayout so no frame or upload uses half-updated rectangles,
     * clears isGuideShowing so the guide icon is rebuilt for the new orientation, and restarts the
     * 12 s timeout in AUTO mode.
     */
    private fun rotateGuides(orientation: GuideOrientation) {
        if (orientationSwitchable) {
            if (guidesOrientation != orientation) {
                isRotating = true
                guidesOrientation = orientation
                analyticsTracker?.publish(DocCaptureOrientationSwitched(captureMode.name, orientation.string))
                layoutAll()
                documentIconView?.visibility = View.GONE
                isGuideShowing = false
                showDocumentGuides()
                if (captureMode == CaptureMode.MANUAL) {
                    fadeOutGuidesAfter(200)
                }
                scheduleAutoCapture()
                isRotating = false
            }
        }
    }

    /**
     * Order matters: the mask gets the new orientation first, then the display and camera
     * rectangles are recomputed, and the header, capture region, progress bar and switch buttons
     * are placed from them.
     */
    private fun layoutAll() {
        mUXDocumentMaskView?.setGuideRect(guidesOrientation)
        computeGuideRects()
        adjustInstructionsHeight()
        computeCaptureRegion()
        layoutProgressBar()
        updateCanvasBackgrounds()
        if (captureMode != CaptureMode.MANUAL) {
            showInstructions()
        } else {
            progressBar.visibility = View.INVISIBLE
        }
    }

    /**
     * Places the switch container 3% of the canvas width below the progress bar (bar y 1500, width
     * 1080: 1532.4) and gives the button for the current orientation the selected background.
     */
    private fun updateCanvasBackgrounds() {
        if (!orientationSwitchable) return
        val container = findViewById<ConstraintLayout>(ViewIds.orientation_switch_container)
        container.y = (progressBar.y + 0.03 * canvasSize.width).toFloat()
        container.bringToFront()
        val selectedButton: Int
        if (guidesOrientation == GuideOrientation.VERTICAL) {
            findViewById<ConstraintLayout>(ViewIds.horizontal_orientation_button).background =
                getDrawable(DrawableIds.orientation_button_unselected)
            selectedButton = ViewIds.vertical_orientation_button
        } else {
            findViewById<ConstraintLayout>(ViewIds.vertical_orientation_button).background =
                getDrawable(DrawableIds.orientation_button_unselected)
            selectedButton = ViewIds.horizontal_orientation_button
        }
        findViewById<ConstraintLayout>(selectedButton).background = getDrawable(DrawableIds.orientation_button_selected)
    }

    /**
     * Header height becomes the guide top minus the header's y, e.g. top 600 and y 80 give 520.
     */
    private fun adjustInstructionsHeight() {
        val instructionsContainer = findViewById<ConstraintLayout>(ViewIds.header_container)
        val params = instructionsContainer.layoutParams!!
        params.height = (documentGuidesDisplayRect.top - instructionsContainer.y).toInt()
    }

    // ---------- UI building ----------

    private fun bindTextViews() {
        // Title comes from the document type and subtitle from the side; both are localized
        // labels.
        captureTitle = findViewById(ViewIds.title_document_capturer)
        captureDescription = findViewById(ViewIds.subtitle_document_capturer)
        captureTitle.text = LocalizationStore.getStageLabel(this, documentConfig.type)
        captureDescription.text = LocalizationStore.getSideLabel(this, documentSide, documentConfig.type)

        captureCountry = findViewById(ViewIds.country_document_capturer)
        captureCountry.bringToFront()
        captureDescription.bringToFront()

        // "AUTO" shows no country; otherwise the flag, three spaces and the localized country
        // name.
        if (documentIssuingCountry == "AUTO") {
            captureCountry.text = ""
        } else {
            val flag = LocalizationStore.getCountryFlag(documentIssuingCountry)
            captureCountry.text = "$flag   " + LocalizationStore.getCountryName(documentIssuingCountry, this)
        }

        applyTextStyles()
    }

    /**
     * Size and style come from the text appearance resources, then each view gets a bold or
     * regular font.
     */
    private fun applyTextStyles() {
        applyTextAppearance(this, DimenIds.title_text, findViewById<TextView>(ViewIds.title_document_capturer))
        applyTextAppearance(this, DimenIds.subtitle_text, findViewById<TextView>(ViewIds.subtitle_document_capturer))
        applyTextAppearance(this, DimenIds.subtitle_text, findViewById<TextView>(ViewIds.country_document_capturer))

        TextFontHelper.applyFont(findViewById<TextView>(ViewIds.title_document_capturer), FontType.BOLD)
        TextFontHelper.applyFont(findViewById<TextView>(ViewIds.subtitle_document_capturer), FontType.REGULAR)
        TextFontHelper.applyFont(findViewById<TextView>(ViewIds.country_document_capturer), FontType.REGULAR)
    }

    /**
     * Horizontal bar with a 0 to 100 scale, matching captureProgress.
     */
    private fun createProgressBar() {
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.max = 100
        // Tints the background layer and the progress layer; the progress layer is index 2 when
        // the drawable has three layers, else index 1. Any exception leaves the default colors.
        val layers = progressBar.progressDrawable as LayerDrawable
        try {
            layers.getDrawable(0).setColorFilter(
                ContextCompat.getColor(this, ColorResources.progress_background),
                PorterDuff.Mode.SRC_IN
            )
            val progressLayer = if (layers.numberOfLayers == 3) layers.getDrawable(2) else layers.getDrawable(1)
            progressLayer.setColorFilter(
                ContextCompat.getColor(this, ColorResources.progress_foreground),
                PorterDuff.Mode.SRC_IN
            )
        } catch (e: Exception) {
        }

        // Bar is as wide as the guide, 1% of the canvas width tall, centred, and 3% of canvas
        // height below the guide: canvas 1080x1920, guide 900 wide ending at 1200 gives x 90,
        // height 10, y 1257.6.
        val width = documentGuidesDisplayRect.width()
        val height = (0.01 * canvasSize.width).toInt()
        progressBar.x = (canvasSize.width / 2 - width / 2).toFloat()
        progressBar.y = (documentGuidesDisplayRect.bottom + 0.03 * canvasSize.height).toFloat()
        progressBar.visibility = View.VISIBLE

        val lp = ViewGroup.LayoutParams(width, height)
        // Added on top of the layout as an extra content view.
        addContentView(progressBar, lp)
        progressBar.bringToFront()
    }

    // Capture region is the camera-space guide rectangle widened by 3% of the image width
    private fun computeCaptureRegion() {
        // Widens the camera rectangle by 3% of the image width on each side; only the left and
        // right edges are clamped to the image. Image width 1280 gives padding 38, so a left edge
        // of 20 becomes 0.
        val padding = (cameraController?.imageResolutionWidth!! * 0.03).toInt()
        val left = max(0, documentGuidesCameraRect.left - padding)
        val top = documentGuidesCameraRect.top - padding
        val right = min(cameraController?.imageResolutionWidth!!, documentGuidesCameraRect.right + padding)
        val bottom = documentGuidesCameraRect.bottom + padding
        captureRegionRect = Rect(left, top, right, bottom)
    }

    /**
     * Same geometry as createProgressBar, applied to the existing bar's layout params after a
     * rotation.
     */
    private fun layoutProgressBar() {
        val width = documentGuidesDisplayRect.width()
        val height = (0.01 * canvasSize.width).toInt()

        progressBar.x = (canvasSize.width / 2 - width / 2).toFloat()
        progressBar.y = (documentGuidesDisplayRect.bottom + 0.03 * canvasSize.height).toFloat()
        progressBar.visibility = View.VISIBLE

        val lp = progressBar.layoutParams!!
        lp.width = width
        lp.height = height
        progressBar.layoutParams = lp
    }

    /**
     * A new button is made on each switch to manual mode; a tap only raises the request flag, and
     * the frame is frozen on the next preview callback.
     */
    private fun createShutterButton() {
        shutterButton = FloatingButton(this, canvasSize, orientationSwitchable)
        shutterButton.setOnClickListener {
            analyticsTracker?.publish(DocManualCaptured())
            manualCaptureRequested = true
            beginManualCapture()
        }
    }

    /**
     * Buttons are half the canvas width and 13% of it tall, centred horizontally; on a 1080x1920
     * canvas: 540x140, retry at y 1370 and send at y 1523.6. Both share one layout params object.
     */
    private fun setupSendRetryButtons() {
        val buttonWidth = (canvasSize.width * 0.5).toInt()
        val buttonHeight = (canvasSize.width * 0.13).toInt()

        sendButton = findViewById(ViewIds.onboardingSendButton)
        retryButton = findViewById(ViewIds.onboardingRetryButton)

        sendButton.background = getDrawable(DrawableIds.send_button_background)
        retryButton.background = getDrawable(ColorResources.retry_button_background)

        applyTextAppearance(this, DimenIds.send_button_text, sendButton)
        sendButton.x = (canvasSize.width * 0.5 - buttonWidth / 2).toFloat()
        sendButton.y = (canvasSize.height * 0.83 - buttonHeight / 2).toFloat()

        retryButton.x = (canvasSize.width * 0.5 - buttonWidth / 2).toFloat()
        retryButton.y = (canvasSize.height * 0.75 - buttonHeight / 2).toFloat()
        applyTextAppearance(this, DimenIds.retry_button_text, retryButton)

        sendButton.text = getString(StringIds.send_button_label)
        retryButton.text = getString(StringIds.retry_button_label)

        // Shows the upload spinner before sending; the response handler hides it again.
        sendButton.setOnClickListener {
            analyticsTracker?.publish(DocManualUploaded())
            val uploadProgress = findViewById<ProgressBar>(ViewIds.upload_progress)
            uploadProgress.visibility = View.VISIBLE
            uploadProgress.bringToFront()
            submitManualCapture()
        }
        // Discards the frozen frame and goes back to the shutter screen.
        retryButton.setOnClickListener {
            analyticsTracker?.publish(DocManualRetried())
            resetCaptureUi()
        }

        val lp = sendButton.layoutParams!!
        lp.width = buttonWidth
        lp.height = buttonHeight
        sendButton.layoutParams = lp
        retryButton.layoutParams = lp

        TextFontHelper.applyFont(sendButton, FontType.REGULAR)
        TextFontHelper.applyFont(retryButton, FontType.REGULAR)

        sendButton.visibility = View.VISIBLE
        retryButton.visibility = View.VISIBLE
    }

    /**
     * Square button 8% of the canvas width, centred at 78% of the width; it sits lower (89% of
     * height) when the orientation switch is shown, else at 80%.
     */
    private fun createFlashButton() {
        flashButton = Button(this)
        flashButton.visibility = View.VISIBLE

        val width = (canvasSize.width * 0.08).toInt()
        val height = (canvasSize.width * 0.08).toInt()

        val heightFactor = if (orientationSwitchable) 0.89 else 0.8
        updateFlashIcon()

        val lp = ViewGroup.LayoutParams(width, height)
        flashButton.x = (canvasSize.width * 0.78 - width / 2).toFloat()
        flashButton.y = (canvasSize.height * heightFactor - height / 2).toFloat()
        addContentView(flashButton, lp)

        flashButton.setOnClickListener { toggleFlash() }
    }

    /**
     * Entered on missing Play services, from the alert's manual option, and after each manual
     * retry: cancels the timeout, hides the auto-mode views, fades the guide after 2 s and
     * recreates the shutter and flash buttons.
     */
    private fun switchToManualMode() {
        captureMode = CaptureMode.MANUAL
        cancelAutoCapture()
        instructionsView?.visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.logo).visibility = View.INVISIBLE
        progressBar.visibility = View.INVISIBLE
        setContainerVisibility(View.VISIBLE)
        fadeOutGuidesAfter(2000)
        createShutterButton()
        if (torchAllowed && hasFlash) createFlashButton()
    }

    /**
     * The switch container only exists on screen for sides with mixed orientation.
     */
    private fun setContainerVisibility(visibility: Int) {
        if (orientationSwitchable) {
            findViewById<ConstraintLayout>(ViewIds.orientation_switch_container).visibility = visibility
        }
    }

    /**
     * Hides capture controls and turns the torch off for the frozen frame; the send and retry
     * buttons are laid out 100 ms later.
     */
    private fun beginManualCapture() {
        setContainerVisibility(View.INVISIBLE)
        documentIconView?.visibility = View.GONE
        setMaskVisibility(false)
        shutterButton.visibility = View.INVISIBLE

        if (torchAllowed && hasFlash) {
            setTorch(false)
            flashButton.visibility = View.INVISIBLE
        }
        // show send/retry buttons shortly after the capture
        Handler().postDelayed({
            this@DocumentCapturerActivity.setupSendRetryButtons()
        }, 100)
    }

    /**
     * Restores the torch to the user's last choice, lets preview frames through again, removes the
     * frozen image if one was added and re-enters manual mode.
     */
    private fun resetCaptureUi() {
        if (torchAllowed && hasFlash) {
            updateFlashIcon()
            setTorch(flashOn)
        }
        isManualProcessing = false
        sendButton.visibility = View.INVISIBLE
        retryButton.visibility = View.INVISIBLE
        if (this::capturedImageView.isInitialized) {
            previewContainer?.removeView(capturedImageView)
        }
        documentIconView?.visibility = View.GONE
        switchToManualMode()
    }

    /**
     * Shows or hides the mask view's guide highlight.
     */
    private fun setMaskVisibility(enabled: Boolean) {
        if (enabled) mUXDocumentMaskView?.showGuide() else mUXDocumentMaskView?.hideGuide()
    }

    // ---------- Guides & Layout ----------

    private fun fadeOutGuidesAfter(delayMillis: Long = 200) {
        // Does nothing unless the guide is showing; isGuideShowing is cleared at the start so
        // showDocumentGuides can recreate the icon even mid-fade.
        if (isGuideShowing) {
            runOnUiThread {
                isGuideShowing = false
                isFadingOut = true
                // Fades from fully visible to transparent over 1 s after the given delay,
                // accelerating; at the end the icon is set to GONE.
                val fade = AlphaAnimation(1.0f, 0.0f).apply {
                    interpolator = AccelerateInterpolator()
                    startOffset = delayMillis
                    duration = 1000
                }
                fade.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) { /* nothing */ }
                    override fun onAnimationRepeat(animation: Animation?) { /* nothing */ }
                    override fun onAnimationEnd(animation: Animation?) {
                        runOnUiThread {
                            documentIconView?.visibility = View.GONE
                            isFadingOut = false
                        }
                    }
                })
                val animSet = AnimationSet(false).apply { addAnimation(fade) }
                documentIconView?.startAnimation(animSet)
            }
        }
    }

    /**
     * Returns without rebuilding while a guide already shows, an upload is pending or the screen
     * is closing.
     */
    private fun showDocumentGuides() {
        if (!this::documentGuidesDisplayRect.isInitialized) closeActivity()
        if (isGuideShowing || isProcessing || isClosing) return

        setMaskVisibility(false)
        // The old icon is detached from its parent before a new one is created, so rotations do
        // not stack icons.
        if (documentIconView != null) {
            (documentIconView!!.parent as ViewManager).removeView(documentIconView)
            documentIconView = null
        }

        isGuideShowing = true
        isFadingOut = false
        documentIconView = ImageView(this)

        // The image is chosen by side, type and orientation.
        if (documentSide == DocumentSide.FRONT) {
            documentIconView?.setImageResource(getFrontGuideImage(documentConfig.type, guidesOrientation))
        } else if (documentSide == DocumentSide.BACK) {
            documentIconView?.setImageResource(getBackGuideImage(documentConfig.type, guidesOrientation))
        }

        // Alpha 180 of 255 keeps the camera image visible through the guide.
        documentIconView?.imageAlpha = 180
        documentIconView?.x = documentGuidesDisplayRect.left.toFloat()
        documentIconView?.y = documentGuidesDisplayRect.top.toFloat()
        documentIconView?.visibility = View.VISIBLE

        // Icon exactly covers the display guide rectangle.
        val lp = ViewGroup.LayoutParams(
            documentGuidesDisplayRect.right - documentGuidesDisplayRect.left,
            documentGuidesDisplayRect.bottom - documentGuidesDisplayRect.top
        )
        addContentView(documentIconView, lp)
    }

    /**
     * Vertical guides use one back image for every type; horizontal guides pick one per type, with
     * passports using the passport image.
     */
    private fun getBackGuideImage(docType: DocumentType, orientation: GuideOrientation): Int {
        return if (orientation == GuideOrientation.VERTICAL) {
            DrawableIds.guide_back_vertical
        } else {
            when (docType) {
                DocumentType.IDCARD, DocumentType.DOCUMENT -> DrawableIds.guide_back_id_card
                DocumentType.DRIVERLICENSE -> DrawableIds.guide_back_driver_license
                DocumentType.RESIDENCEPERMIT -> DrawableIds.guide_back_residence_permit
                DocumentType.PASSPORT -> DrawableIds.guide_passport
                DocumentType.HEALTHINSURANCECARD -> DrawableIds.guide_back_health_insurance_card
            }
        }
    }

    /**
     * Horizontal ID cards use the passport image for "ROU"; health insurance cards, generic
     * documents and every vertical guide fall through to the default front image.
     */
    private fun getFrontGuideImage(docType: DocumentType, orientation: GuideOrientation): Int {
        if (orientation != GuideOrientation.VERTICAL) {
            when (docType) {
                DocumentType.IDCARD -> {
                    return if (documentIssuingCountry == "ROU") DrawableIds.guide_passport else DrawableIds.guide_front_id_card
                }
                DocumentType.DRIVERLICENSE -> return DrawableIds.guide_front_driver_license
                DocumentType.RESIDENCEPERMIT -> return DrawableIds.guide_front_residence_permit
                DocumentType.PASSPORT -> return DrawableIds.guide_passport
                DocumentType.HEALTHINSURANCECARD, DocumentType.DOCUMENT -> {}
            }
        }
        return DrawableIds.guide_front_default
    }

    // Maps the guide rectangle from display coordinates to camera image coordinates
    private fun computeGuideRects() {
        // Reads the canvas size and display guide rectangle from the mask, then starts the camera
        // rectangle as a copy of the display one.
        canvasSize = mUXDocumentMaskView!!.guideView.canvasSize
        documentGuidesDisplayRect = mUXDocumentMaskView!!.guideView.guidesRect
        documentGuidesCameraRect = Rect(
            documentGuidesDisplayRect.left,
            documentGuidesDisplayRect.top,
            documentGuidesDisplayRect.right,
            documentGuidesDisplayRect.bottom
        )
        // One scale (image width over canvas width) is used for both axes; each axis is converted
        // only when its image and canvas sizes differ.
        val scale = cameraController?.imageResolutionWidth!!.toFloat() / canvasSize.width
        // Vertical: scaled and shifted by half the height difference. Canvas 1080x2160, image
        // 720x1280: scale 0.667, offset (1280 - 1440) / 2 = -80, so top 800 becomes 533 - 80 =
        // 453.
        if (canvasSize.height != cameraController?.imageResolutionHeight!!) {
            val offset = (cameraController?.imageResolutionHeight!!.toFloat() - canvasSize.height * scale) / 2
            val offsetPx = offset.toInt()
            documentGuidesCameraRect.top = (documentGuidesDisplayRect.top * scale).toInt() + offsetPx
            documentGuidesCameraRect.bottom = (documentGuidesDisplayRect.bottom * scale).toInt() + offsetPx
        }
        // Horizontal: scaled only, no offset; with scale 0.667, left 90 and right 990 become 60
        // and 660.
        if (cameraController?.imageResolutionWidth!! != canvasSize.width) {
            documentGuidesCameraRect.left = (documentGuidesDisplayRect.left * scale).toInt()
            documentGuidesCameraRect.right = (scale * documentGuidesDisplayRect.right).toInt()
        }
    }

    // ---------- Dialogs ----------

    private fun showCameraError() {
        // The dialog only offers cancel, which finishes with RESULT_CANCELED.
        if (isFinishing) return
        currentDialog?.createDialog()?.setTitle(getString(StringIds.onboarding_error_title_camera))
            ?.setMessage(getString(StringIds.onboarding_error_subtitle_camera))
            ?.setNegativeButton(getString(android.R.string.cancel)) {
                setResult(RESULT_CANCELED)
                finish()
            }?.show()
    }

    /**
     * Shown when a manual frame could not be converted; retry clears the submit state and returns
     * to the shutter screen.
     */
    private fun showCameraRetryDialog() {
        if (isFinishing) return
        currentDialog?.createDialog()?.setTitle(getString(StringIds.onboarding_error_title_camera))
            ?.setMessage(getString(StringIds.onboarding_error_subtitle_camera))
            ?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) {
                isSubmitting = false
                resetCaptureUi()
            }
        currentDialog?.show()
    }

    /**
     * Builds a fresh dialog; retry only closes it, so AUTO capture continues, while cancel
     * finishes with RESULT_CANCELED.
     */
    private fun showRetryDialog(errorId: String, title: String, subtitle: String) {
        if (isFinishing || isRotating || currentDialog?.isShowing() == true) return
        errorCount++
        currentDialog = DialogBuilder(this).createDialog()
        currentDialog?.setTitle(title)
        currentDialog?.setMessage(subtitle)
        currentDialog?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) {}
        currentDialog?.setNegativeButton(getString(android.R.string.cancel)) {
            setResult(RESULT_CANCELED)
            finish()
        }
        currentDialog?.show()
    }

    /**
     * Manual-mode error dialog: retry returns to the shutter screen, cancel finishes with
     * RESULT_CANCELED.
     */
    private fun showErrorDialog(errorId: String, title: String, subtitle: String) {
        if (isFinishing || currentDialog?.isShowing() == true) return
        errorCount++
        currentDialog?.createDialog()?.setTitle(title)
            ?.setMessage(subtitle)
            ?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) {
                isSubmitting = false
                resetCaptureUi()
            }
            ?.setNegativeButton(getString(android.R.string.cancel)) {
                setResult(RESULT_CANCELED)
                finish()
            }
            ?.show()
    }

    /**
     * Timeout feedback dialog; its buttons depend on how many alerts were shown and on the
     * feedback type.
     */
    private fun showDocumentAlert(feedback: CaptureFeedback, issuingCountry: String) {
        if (isFinishing) return
        // Pre-increment counts this alert; with a threshold of 2, the second alert is the first to
        // offer manual capture, and every later one does too.
        if (++alertCount >= manualThreshold && manualThreshold != 0) showManualFallback = true
        errorCount++
        analyticsTracker?.publish(DocAutoAlertShown(detectionRegister.getCounts(), feedback.toString()))

        // Title and message come from the tracker as the pair's first and second values.
        val messages = attemptTracker.feedbackMessage(this, documentConfig.type, documentSide, issuingCountry, feedback)

        currentDialog = currentDialog?.createDialog()
        currentDialog?.setTitle(messages.first)
        currentDialog?.setMessage(messages.second)

        // Manual option switches the mode and redraws the guide for manual capture.
        if (showManualFallback) {
            currentDialog?.setNegativeButton(getString(StringIds.onboarding_doc_capturer_manual)) {
                analyticsTracker?.publish(DocManualStarted())
                captureMode = CaptureMode.MANUAL
                switchToManualMode()
                showDocumentGuides()
            }
        }
        // Dismiss is offered only for wrong-document and missing-MRZ/face feedback, and finishes
        // with dismissResultCode().
        if (showDismissButton && (feedback == CaptureFeedback.WRONG_DOC
                    || feedback == CaptureFeedback.MISSING_MRZ
                    || feedback == CaptureFeedback.WRONG_DOC_MISSING_FACE)) {
            currentDialog?.setNeutralButton(getString(StringIds.onboarding_doc_capturer_dismiss)) {
                setResult(dismissResultCode())
                finish()
            }
        }
        // Retry restarts the 12 s timeout, clears the tracker's counters and shows the guide
        // again.
        currentDialog?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) {
            analyticsTracker?.publish(DocAutoRetried())
            scheduleAutoCapture()
            attemptTracker.resetCounters()
            showDocumentGuides()
        }
        currentDialog?.show()
    }

    // ---------- Utils ----------

    private fun showInstructions() {
        // Passports get a fixed text; other documents get side and type labels in lower case plus
        // the country name.
        val text: String = if (documentConfig.type == DocumentType.PASSPORT) {
            getString(StringIds.passport_instructions)
        } else {
            val country = LocalizationStore.getCountryName(documentIssuingCountry, this)
            getString(
                StringIds.document_instructions,
                LocalizationStore.getSideLabel(this, documentSide, documentConfig.type).lowercase(Locale.ROOT),
                LocalizationStore.getStageLabel(this, documentConfig.type).lowercase(Locale.ROOT),
                country
            )
        }

        val logo = findViewById<ImageView>(ViewIds.logo)
        val orientationContainer = findViewById<ConstraintLayout>(ViewIds.orientation_switch_container)

        // One-shot layout listener: after the first layout it moves the logo directly below the
        // orientation switch container.
        logo.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                logo.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (orientationSwitchable) {
                    logo.y = orientationContainer.y + orientationContainer.height
                }
            }
        })

        // Instructions are 90% of the canvas width, centred, at most three lines and 10% of the
        // canvas height tall.
        val width = 0.9 * canvasSize.width

        instructionsView = findViewById(ViewIds.instructions)
        instructionsView?.bringToFront()
        instructionsView?.x = (canvasSize.width / 2 - width / 2).toFloat()
        instructionsView?.text = text
        instructionsView?.maxLines = 3
        instructionsView?.visibility = View.VISIBLE

        // Styling failures are swallowed, leaving the text unstyled.
        try {
            val layoutParams = instructionsView?.layoutParams!!
            layoutParams.width = width.toInt()
            layoutParams.height = (0.1 * canvasSize.height).toInt()
            instructionsView?.layoutParams = layoutParams
            applyTextAppearance(this, DimenIds.instructions_text, instructionsView!!)
            TextFontHelper.applyFont(instructionsView!!, FontType.REGULAR)
        } catch (e: Exception) {
        }
    }

    /**
     * White-label clients get no visible logo.
     */
    private fun applyClientBranding() {
        val icon = findViewById<ImageView>(ViewIds.logo)
        if (clientConfig?.hasFeature("white_label") == true) {
            icon.visibility = View.INVISIBLE
        }
        // A null client config also compares unequal to PRODUCTION, so it gets the sandbox logo.
        if (clientConfig?.credentialsType != CredentialsType.PRODUCTION) {
            icon.setImageResource(DrawableIds.logo_sandbox)
        }
    }

    /**
     * Uses the camera1 implementation and creates it only if none exists, so onRestart followed by
     * onResume makes just one.
     */
    private fun ensureCameraController() {
        if (cameraController == null) {
            cameraController = CameraFactory.create(CameraType.ANDROID_CAMERA1, this, this, previewContainer!!)
        }
    }

    /**
     * Check icon is half the canvas width, centred on the guide rectangle, scaled up from nothing
     * over 1 s.
     */
    private fun showCheckAnimation(onComplete: () -> Unit) {
        val size = (0.5 * canvasSize.width).toInt()
        imageViewCheckAnimation = ImageView(this)
        imageViewCheckAnimation.setImageDrawable(getDrawable(DrawableIds.check_icon))
        imageViewCheckAnimation.x = documentGuidesDisplayRect.exactCenterX() - size / 2
        imageViewCheckAnimation.y = documentGuidesDisplayRect.exactCenterY() - size / 2
        imageViewCheckAnimation.visibility = View.VISIBLE
        addContentView(imageViewCheckAnimation, ViewGroup.LayoutParams(size, size))
        // The completion runs 1.5 s after start, independent of the 1 s animation.
        Handler().postDelayed({ onComplete() }, 1500)
        val anim = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
            Animation.RELATIVE_TO_PARENT, 0.5f,
            Animation.RELATIVE_TO_PARENT, 0.43f)
        anim.duration = 1000
        imageViewCheckAnimation.startAnimation(anim)
    }

    /**
     * Sets the icon to match flashOn without changing the torch.
     */
    private fun updateFlashIcon() {
        val icon = if (flashOn) DrawableIds.flash_on else DrawableIds.flash_off
        flashButton.background = getDrawable(icon)
    }

    /**
     * Flips the user's choice, updates the icon and applies the torch state.
     */
    private fun toggleFlash() {
        flashOn = !flashOn
        val icon = if (flashOn) DrawableIds.flash_on else DrawableIds.flash_off
        flashButton.background = getDrawable(icon)
        setTorch(flashOn)
    }

    private fun setTorch(enabled: Boolean) {
        // No-op unless the device has a flash and the stage config allows the torch.
        if (!hasFlash || !torchAllowed) return
        // The camera's stopCamera turns the torch on and its startCamera turns the flash off.
        if (enabled) cameraController?.stopCamera() else cameraController?.startCamera()
    }

    /**
     * Any exception while hiding the spinner is ignored.
     */
    private fun hideUploadProgress() {
        try {
            val progress = findViewById<ProgressBar>(ViewIds.upload_progress)
            progress.visibility = View.INVISIBLE
        } catch (e: Exception) {
        }
    }

    /**
     * Below API 23 the older Context overload is used; from API 23 the resource-only overload.
     */
    private fun applyTextAppearance(context: Context, resId: Int, view: TextView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            view.setTextAppearance(context, resId)
        } else {
            view.setTextAppearance(resId)
        }
    }

    /**
     * Without command results no result is set, so the caller gets the activity's default
     * RESULT_CANCELED.
     */
    private fun closeActivity() {
        if (isFinishing) return
        isClosing = true
        if (returnsCommandResults) {
            val resultIntent = Intent()
            resultIntent.putExtra("onboardingCommandResult", Result.Dismissed())
            setResult(RESULT_OK, resultIntent)
        }
        finish()
    }

    /**
     * Reads the first attribute of the font theme style as a string and parses it; a missing or
     * non-numeric value yields 0.
     */
    private fun readFontThemeId(): Int {
        var fontVariant = 0
        try {
            val attrs = intArrayOf(AttrIds.attrFirst)
            val typed = obtainStyledAttributes(DimenIds.onboarding_font_theme, attrs)
            val value = typed.getString(0)
            if (value != null) {
                fontVariant = Integer.parseInt(value)
            }
        } catch (e: Exception) {
        }
        return fontVariant
    }

    // ---------- Lifecycle ----------

    override fun onCreate(savedInstanceState: Bundle?) {
        // Screen stays on during capture.
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.document_capturer)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // These extras are required; a missing documentId, client, side, config or properties
        // throws during creation.
        askForPermission = intent.getBooleanExtra("askForPermission", false)
        showDismissButton = intent.getBooleanExtra("dismissButton", false)
        documentId = intent.getStringExtra("documentId")!!
        onboardingClient = intent.getParcelableExtra("client")!!
        documentSide = DocumentSide.valueOf(intent.getStringExtra("documentSide")!!)
        documentConfig = intent.getParcelableExtra("documentConfig")!!
        documentProperties = intent.getParcelableExtra("documentProperties")!!
        returnsCommandResults = intent.getBooleanExtra("onboardingCommands", false)
        clientConfig = Gson().fromJson(intent.getStringExtra("clientConfig"), ClientConfig::class.java)

        // orientation decisions by side
        if (documentSide == DocumentSide.FRONT) {
            // Aspect ratio and mixed orientation come from the side being captured.
            documentAspectRatio = documentProperties.defaultFrontAspectRatio
            orientationSwitchable = documentProperties.frontMixedOrientation
        } else {
            documentAspectRatio = documentProperties.defaultBackAspectRatio
            orientationSwitchable = documentProperties.backMixedOrientation
        }
        // Ratio 0.64 gives HORIZONTAL, a ratio above 1.0 gives VERTICAL.
        guidesOrientation = if (documentAspectRatio > 1.0f) GuideOrientation.VERTICAL else GuideOrientation.HORIZONTAL

        // thresholds, flags
        val cfg = intent.getParcelableExtra<ManualAlertConfig>("documentStageConfig")!!
        // Stage config sets the manual threshold, dismiss button and torch permission.
        manualThreshold = cfg.attemptsToShowManualAlert
        showDismissButton = cfg.withDismissButton
        torchAllowed = cfg.withTorchFlash

        // play services availability if AI detector feature enabled
        if (clientConfig?.hasFeature("ai_document_detector") == true) {
            // Play services are checked only when the AI detector is enabled.
            playServicesAvailable =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS
        }

        // camera flash feature
        hasFlash = applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)

        // Font variant is stored on the shared helper, so it applies to every later applyFont
        // call.
        TextFontHelper.fontVariant = readFontThemeId()

        // "SELECT" means the country chosen by the user is used instead of the configured one.
        documentIssuingCountry = if (documentConfig.issuingCountry == "SELECT") {
            documentConfig.selectedIssuingCountry
        } else {
            documentConfig.issuingCountry
        }

        // Preview container hosts the camera view and the frozen manual image.
        previewContainer = findViewById(ViewIds.camera_preview)

        // The 12 s timeout is posted here, so it counts from creation, before the camera is ready.
        mRunnable = Runnable { this.validateDocument() }
        autoCaptureHandler.postDelayed(mRunnable, autoCaptureDelayMs.toLong())

        // Permission handling runs only when requested through the intent.
        if (askForPermission) {
            pendingPermissions.addLast(Manifest.permission.CAMERA)
            pendingPermissionCodes.addLast(0)
            requestNextPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the repeating progress animation loop.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Ignored while a manual upload is being submitted.
     */
    override fun onBackPressed() {
        if (!isSubmitting) {
            analyticsTracker?.publish(BackPressed(OnboardingStep.DOC_CAPTURE.step))
            isClosing = true
            if (returnsCommandResults) {
                val resultIntent = Intent()
                resultIntent.putExtra("onboardingCommandResult", Result.Dismissed())
                setResult(RESULT_OK, resultIntent)
            }
            finish()
        }
    }

    /**
     * The camera is released on the UI thread before the reference is cleared; unless a manual
     * send is pending, leaving the screen also closes it.
     */
    override fun onPause() {
        super.onPause()
        runOnUiThread {
            cameraController?.finish()
        }
        cameraController = null
        if (!isSubmitting) closeActivity()
    }

    /**
     * Permission results are handled without calling super.
     */
    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty result is ignored; a denial finishes the activity; a grant drops the head of
        // both queues and continues.
        if (grantResults.isNotEmpty()) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish()
            } else {
                pendingPermissions.removeFirst()
                pendingPermissionCodes.removeFirst()
                requestNextPermission()
            }
        }
    }

    /**
     * Recreates the camera after the one finished in onPause.
     */
    override fun onRestart() {
        super.onRestart()
        ensureCameraController()
    }

    /**
     * Creates the camera if onPause released it.
     */
    override fun onResume() {
        super.onResume()
        ensureCameraController()
    }

    /**
     * Publishes the screen event on each start.
     */
    override fun onStart() {
        super.onStart()
        analyticsTracker?.publish(DocCapture())
    }

    /**
     * Below API 23 nothing is requested; already granted permissions are dropped and the next is
     * checked recursively, and an empty queue sets permissionsGranted.
     */
    private fun requestNextPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (pendingPermissions.size > 0) {
                if (ContextCompat.checkSelfPermission(this, pendingPermissions.first) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(pendingPermissions.first), pendingPermissionCodes.first)
                } else {
                    pendingPermissions.removeFirst()
                    pendingPermissionCodes.removeFirst()
                    requestNextPermission()
                }
            } else {
                this.permissionsGranted = true
            }
        }
    }

    // Progress animation is posted only once and keeps running on the main handler
    private fun startProgressAnimation() {
        // After the first post, later calls only take effect through progressStage and
        // captureProgress.
        if (!progressPosted) {
            progressPosted = true
            mainHandler.post(object : Runnable {
                override fun run() {
                    // Stages 1 and 2 add 1 every 20 ms: from 0 to 33 takes about 660 ms, and from
                    // 33 to 66 about another 660 ms.
                    if (progressStage == 1 && captureProgress < 33) {
                        captureProgress++
                        progressBar.progress = captureProgress
                    }
                    if (progressStage == 2 && captureProgress < 66) {
                        captureProgress++
                        progressBar.progress = captureProgress
                    }
                    // Stage 3 adds 2 per tick, from 66 to 100 in 17 ticks.
                    if (progressStage == 3 && captureProgress < 100) {
                        captureProgress += 2
                        progressBar.progress = captureProgress
                    }
                    // Reposts every 20 ms even when no stage is advancing, until onDestroy clears
                    // mainHandler.
                    mainHandler.postDelayed(this, 20)
                }
            })
        }
    }
}
