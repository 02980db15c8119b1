/*
 * Runs the document capture screen: it inflates the layout, hands the preview container and
 * launching intent to the view model, then reacts to that model's LiveData streams, most of which
 * emit a Pair or Triple of screen geometry (DocumentViewConfig), document selection and a flag.
 * Each stream drives a group of private helpers that build or reposition overlay views: guide
 * frame, progress bar, instruction text, shutter, send/retry buttons, check mark and dialogs. The
 * fields progress, progressBar, guideScreen, capturedImageView and dialogBuilder are shared
 * mutable state across these callbacks. Several helpers dereference progressBar, guideScreen or
 * shutterButton with !!, so canvasStateLive (or errorStateLive for the shutter) must have emitted
 * before the streams that use them.
 */
package com.lordabex.onboarding.ui.view.document

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.ColorResources
import com.lordabex.onboarding.DimenIds
import com.lordabex.onboarding.DrawableIds
import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.ViewIds
import com.lordabex.onboarding.analysis.CaptureQualityTracker
import com.lordabex.onboarding.analysis.DialogBuilder
import com.lordabex.onboarding.analysis.FeedbackReason
import com.lordabex.onboarding.analysis.FontType
import com.lordabex.onboarding.analysis.LocalizationStore
import com.lordabex.onboarding.analysis.TextFontHelper
import com.lordabex.onboarding.analysis.ViewUtils
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.binding.LottieLayoutBinding
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.vision.ImageCropper
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.doccapture.action.DocManualCaptured
import com.lordabex.onboarding.events.new_.doccapture.action.DocManualRetried
import com.lordabex.onboarding.events.new_.doccapture.action.DocManualUploaded
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocCaptureAnimationShown
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocManualSelected
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocRecognitionAlertShown
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocRecognitionRetried
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocTypeSelected
import com.lordabex.onboarding.events.new_.doccountryselector.screen.DocRecognitionCapture
import com.lordabex.onboarding.guide.GuideScreen
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.capture.viewmodel.DocumentCaptureViewModel
import com.lordabex.onboarding.stage.card.FloatingButton
import java.util.ArrayList
import java.util.Locale

/**
 * Screen that turns view-model state into overlay views and analytics events; it only ends by
 * finishing itself, with RESULT_OK after a verified capture or RESULT_CANCELED from the error
 * dialog.
 */
internal class AnyDocumentCaptureActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; any access before that throws because the property is lateinit.
     */
    private lateinit var binding: LottieLayoutBinding
    /**
     * Replaced with a fresh instance every time createGuide runs; stays null until canvasStateLive
     * first emits, which setGuideVisible tolerates but animateShutterToGuide does not.
     */
    private var guideScreen: GuideScreen? = null

    private var progressBar: ProgressBar? = null
    /**
     * Value the updateProgress loop raises toward 100 and resetLive sets back to 0; it is mirrored
     * into progressBar.progress on each change.
     */
    private var progress: Int = 0
    /**
     * Main-looper handler for the progress loop; onDestroy clears everything posted through this
     * instance.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Created in init, then overwritten with the return value of createDialog() before each retry
     * or failure alert, so later alerts start from the most recently returned builder.
     */
    private var dialogBuilder: DialogBuilder? = null

    /**
     * Activity-scoped view model obtained through the viewModels() delegate, so it outlives
     * configuration changes of this activity.
     */
    private val viewModel: DocumentCaptureViewModel by viewModels()

    private var instructionText: TextView? = null
    private var capturedImageView: ImageView? = null
    private var imageViewCheckAnimation: ImageView? = null

    private var shutterButton: FloatingButton? = null

    /**
     * Builds the (title, message) pair shown by showCaptureFailure from the failed document's
     * type, side, country and the result's first value.
     */
    private lateinit var alertFactory: CaptureQualityTracker

    private var eventPublisher: EventPublisher? = null

    /**
     * Runs during construction, before onCreate, so DialogBuilder receives the activity before it
     * has a window or content view.
     */
    init {
        alertFactory = CaptureQualityTracker()
        dialogBuilder = DialogBuilder(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LottieLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the display on while the camera preview and capture are active.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Set default font
        TextFontHelper.fontVariant = ViewUtils.getFontVariant(this)
        // Initialization has to precede the observers below because it receives the preview
        // container and intent that the streams' data is based on.
        viewModel.initialize(this, binding.previewContainer, intent)
        eventPublisher = EventPublisherRegistry.getInstance()

        // Observe UI state changes
        viewModel.canvasStateLive.observe(this) { update ->
            createGuide()
            bindDocumentLabels(update.second)
            styleDocumentLabels()
            showInstructions(update.first, update.second)
            // showInstructions only reads progressBar later, inside a layout callback, so creating
            // the bar after the call still leaves it in place when that callback runs.
            setupProgressBar(update.first)
            applyPoweredByStyle(update.first)
        }

        viewModel.docConfigLive.observe(this) { documentUiState ->

            bindDocumentLabels(documentUiState.second)

            // When the flag (third) is true, the progress bar and instructions are skipped here,
            // and animateGuide will also not move the bar.
            if (!documentUiState.third) {
                setupProgressBar(documentUiState.first)
                showInstructions(documentUiState.first, documentUiState.second)
            }
            // Shrinks the guide ratio from 0.84 by 0.01 every 40 ms until it drops below 0.64,
            // roughly 21 steps or about 0.8 s.
            animateGuide(0.84f, 0.64f, documentUiState.first, documentUiState.third)
        }

        // Final success: pushes the bar toward 100, shows the check mark and, 2 s later, returns
        // RESULT_OK with the launching intent as result data.
        viewModel.docStateLive.observe(this) { canvasUiState ->
            setGuideVisible(true)
            updateProgress(3)
            showCheckAnimation(canvasUiState) {
                setResult(RESULT_OK, intent)
                finish()
            }
        }

        // The failure alert always offers the manual option (allowRetry = true); second is the
        // geometry, which showCaptureFailure receives.
        viewModel.captureResultLive.observe(this) { captureResult ->
            val alert = alertFactory.feedbackMessage(
                this,
                captureResult.third.type,
                captureResult.third.side,
                captureResult.third.issuingCountry,
                captureResult.first
            )
            showCaptureFailure(alert, true, captureResult.second)
        }

        // state selects the stage ceiling in updateProgress (1 → 33, 2 → 66, 3 → 100).
        viewModel.progressLive.observe(this) { state ->
            setGuideVisible(true)
            updateProgress(state)
        }

        // The reason is published as its string form before the matching dialog opens.
        viewModel.feedbackLive.observe(this) { captureResult ->
            eventPublisher?.publish(DocRecognitionAlertShown(captureResult.first.toString()))
            showReasonAlert(captureResult.first, captureResult.second)
        }

        // Switches to manual capture: builds the shutter and hides the automatic-mode widgets;
        // progressBar!! requires canvasStateLive to have emitted earlier.
        viewModel.errorStateLive.observe(this) { documentViewConfig ->
            setupShutter(documentViewConfig)
            progressBar!!.visibility = View.INVISIBLE
            instructionText?.visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.powered_by_logo).visibility = View.INVISIBLE
        }

        viewModel.frameLive.observe(this) {
            onFrameCaptured(it.first, it.second, it.third)
        }

        // After the 2 s check animation, both the counter and the bar return to 0 so the next side
        // starts from an empty bar.
        viewModel.resetLive.observe(this) { documentView ->
            setGuideVisible(true)

            showCheckAnimation(documentView) {
                imageViewCheckAnimation!!.visibility = View.INVISIBLE
                progressBar!!.progress = 0
                progress = 0
            }
        }

        // Plays the capture animation over the guide; when the flag (third) is true the screen
        // also drops upload widgets and any frozen frame and builds a shutter for manual capture.
        viewModel.verifiedStateLive.observe(this) { cardViewUiState ->
            eventPublisher?.publish(DocCaptureAnimationShown())
            setGuideVisible(false)

            bindDocumentLabels(cardViewUiState.second)

            if (!cardViewUiState.third) {
                showInstructions(cardViewUiState.first, cardViewUiState.second)
            } else {
                findViewById<TextView>(ViewIds.instruction_text).visibility = View.INVISIBLE
                findViewById<ProgressBar>(ViewIds.upload_progress).visibility = View.INVISIBLE
                findViewById<Button>(ViewIds.send_button).visibility = View.INVISIBLE
                findViewById<Button>(ViewIds.retry_button).visibility = View.INVISIBLE
                setupShutter(cardViewUiState.first)
                capturedImageView?.let {
                    findViewById<FrameLayout>(ViewIds.camera_preview)?.removeView(it)

                }
            }
            animateShutterToGuide()
        }

        // Observed with an empty body, so emissions on this stream change nothing on screen.
        viewModel.backActionLive.observe(this) {
        }
    }

    /**
     * Published on every start, so coming back from the background records the screen again.
     */
    override fun onStart() {
        super.onStart()
        eventPublisher?.publish(DocRecognitionCapture())
    }

    /**
     * Clears callbacks queued on the field handler, which stops a running updateProgress loop.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Retry alert: the positive button always restarts capture; the manual button is added only
     * when showManualOption is true.
     */
    private fun showDialog(
        title: String,
        message: String,
        availableDocumentTypes: ArrayList<DocumentType>,
        showManualOption: Boolean
    ) {

        dialogBuilder = dialogBuilder?.createDialog()
        dialogBuilder?.setTitle(title)
        dialogBuilder?.setMessage(message)
        dialogBuilder?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) {
            eventPublisher?.publish(DocRecognitionRetried())
            viewModel.restartDocumentCapture()
        }

        if (showManualOption) {
            dialogBuilder?.setNegativeButton(getString(StringIds.onboarding_doc_capturer_manual)) {
                eventPublisher?.publish(DocManualSelected())
                showDocumentPicker(availableDocumentTypes)
            }
        }

        dialogBuilder?.show()
    }

    /**
     * Non-cancelable list of document types; a tap on a row is the only way it closes.
     */
    private fun showDocumentPicker(availableDocumentTypes: ArrayList<DocumentType>) {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(LayoutIds.document_type_picker, null)
        val list = view.findViewById<ListView>(ViewIds.document_type_list)
        val adapter =
            ArrayAdapter(this, LayoutIds.document_type_item, typeLabels(availableDocumentTypes))
        list.adapter = adapter
        builder.setView(view)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
        list.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                dialog.dismiss()
                // The current capture is aborted before the new type is set, and the tapped
                // position indexes availableDocumentTypes directly because typeLabels keeps the
                // list order.
                viewModel.abortCapture()
                viewModel.setDocumentType(availableDocumentTypes[position])
                eventPublisher?.publish(DocTypeSelected(availableDocumentTypes[position].key))
            }
    }

    /**
     * Moves and resizes the animation view onto the guide rectangle, then plays it; guideScreen!!
     * requires createGuide to have run.
     */
    private fun animateShutterToGuide() {

        val widthGuides = guideScreen!!.guideView.guidesRect.width()
        val heightGuides = guideScreen!!.guideView.guidesRect.height()

        binding.animationView.x = guideScreen!!.guideView.guidesRect.left.toFloat()
        binding.animationView.y = guideScreen!!.guideView.guidesRect.top.toFloat()
        val params = binding.animationView.layoutParams
        params.width = widthGuides
        params.height = heightGuides
        binding.animationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
                // The view hides on its first repeat, so a looping animation shows one pass only.
                binding.animationView.visibility = View.INVISIBLE

            }
        })

        binding.animationView.playAnimation()
        // Reassigning layoutParams applies the width and height written into the params object
        // above.
        binding.animationView.layoutParams = params
        binding.animationView.visibility = View.VISIBLE


    }

    /**
     * Posts a 20 ms loop that raises progress toward the stage ceiling: state 1 by 1 to 33, state
     * 2 by 1 to 66, state 3 by 2 to 100. Example: state 3 from 66 takes 17 ticks (≈340 ms) to
     * reach 100, which ends the loop; from 33 it reaches 101, which the bar shows as its max of
     * 100.
     */
    private fun updateProgress(state: Int) {
        // Create a new runnable
        handler.post(object : Runnable {
            override fun run() {
                // Update indicator based on the current progress
                if (state == 1 && progress < 33) {
                    progress++
                    progressBar!!.progress = progress
                }
                if (state == 2 && progress < 66) {
                    progress++
                    progressBar!!.progress = progress
                }
                if (state == 3 && progress < 100) {
                    progress += 2
                    progressBar!!.progress = progress
                }

                // In states 1 and 2 the loop keeps rescheduling after its ceiling without changing
                // anything, until progress passes 99 or onDestroy clears the handler.
                if (progress <= 99) {
                    // Run again after 20 milliseconds
                    handler.postDelayed(this, 20)
                }
            }
        })
    }

    /**
     * No-op while guideScreen is still null.
     */
    private fun setGuideVisible(visible: Boolean) {
        if (visible) guideScreen?.showGuide()
        else guideScreen?.hideGuide()
    }

    /**
     * Timeout and document-mismatch reasons open the retry dialog (each _WITH_MANUAL variant adds
     * the manual button), network and server reasons open the error dialog, and any other reason
     * shows nothing.
     */
    private fun showReasonAlert(
        reason: FeedbackReason,
        availableDocumentTypes: ArrayList<DocumentType>
    ) {
        when (reason) {
            FeedbackReason.TIMEOUT -> showDialog(
                getString(StringIds.onboarding_doc_capturer_alert_title_timeout),
                getString(StringIds.onboarding_doc_capturer_alert_subtitle_timeout),
                availableDocumentTypes,
                false
            )

            FeedbackReason.TIMEOUT_WITH_MANUAL -> showDialog(
                getString(StringIds.onboarding_doc_capturer_alert_title_timeout),
                getString(StringIds.onboarding_doc_capturer_alert_subtitle_timeout),
                availableDocumentTypes,
                true
            )

            FeedbackReason.CONNECTION_ERROR -> showErrorDialog(
                getString(StringIds.onboarding_error_title_connection),
                getString(StringIds.onboarding_error_subtitle_connection)
            )
            FeedbackReason.SERVER_ERROR -> showErrorDialog(
                getString(StringIds.onboarding_error_title_technical),
                getString(StringIds.onboarding_error_subtitle_technical)
            )

            FeedbackReason.UNIDENTIFIED_DOCUMENT -> showDialog(
                getString(StringIds.onboarding_doc_capturer_alert_title_wrong_doc),
                getString(StringIds.onboarding_doc_capturer_alert_subtitle_allowed_docs, typeLabelsJoined(availableDocumentTypes)),
                availableDocumentTypes,
                false
            )

            FeedbackReason.UNIDENTIFIED_DOCUMENT_WITH_MANUAL -> showDialog(
                getString(StringIds.onboarding_doc_capturer_alert_title_wrong_doc),
                getString(StringIds.onboarding_doc_capturer_alert_subtitle_allowed_docs, typeLabelsJoined(availableDocumentTypes)),
                availableDocumentTypes,
                true
            )

            FeedbackReason.UNACCEPTED_DOCUMENT -> showDialog(
                getString(StringIds.onboarding_doc_capturer_alert_title_not_allowed_doc),
                getString(StringIds.onboarding_doc_capturer_alert_subtitle_allowed_docs, typeLabelsJoined(availableDocumentTypes)),
                availableDocumentTypes,
                false
            )

            FeedbackReason.UNACCEPTED_DOCUMENT_WITH_MANUAL -> showDialog(
                getString(StringIds.onboarding_doc_capturer_alert_title_not_allowed_doc),
                getString(StringIds.onboarding_doc_capturer_alert_subtitle_allowed_docs, typeLabelsJoined(availableDocumentTypes)),
                availableDocumentTypes,
                true
            )

            else -> {}
        }
    }

    /**
     * Places the bar's left edge under the guide's left edge, assuming a horizontally centered
     * guide, and 5% of canvas height below it. Example: width 1080, guide 901 → x = 540 − 450 =
     * 90, using integer division.
     */
    private fun positionProgressBar(view: DocumentViewConfig) {
        val widthGuides = view.documentGuidesDisplayRect.width()
        progressBar!!.x = (view.canvasSize.width / 2 - widthGuides / 2).toFloat()
        progressBar!!.y =
            (view.documentGuidesDisplayRect.bottom + (view.canvasSize.height * 0.05)).toFloat()
        progressBar!!.visibility = View.VISIBLE
    }

    private fun animateGuide(
        startRatio: Float, endRatio: Float, view: DocumentViewConfig, isEnabled: Boolean
    ) {
        // Each call runs its own loop; desiredGuideWidthRatio is captured by the runnable and
        // lowered on each run.
        val handler = Handler(Looper.getMainLooper())
        var desiredGuideWidthRatio = startRatio

        handler.post(object : Runnable {
            override fun run() {
                desiredGuideWidthRatio -= 0.01f
                guideScreen?.setGuideRatio(desiredGuideWidthRatio)

                // Check if we need to continue the animation
                if (desiredGuideWidthRatio >= endRatio) {
                    // Repeat the runnable every 40 milliseconds
                    handler.postDelayed(this, 40)
                } else if (!isEnabled) {
                    positionProgressBar(view)
                }
            }
        })
    }

    /**
     * Returns to live preview by hiding send/retry and detaching the frozen frame from the camera
     * preview.
     */
    private fun resetCaptureViews() {
        findViewById<Button>(ViewIds.send_button).visibility = View.INVISIBLE
        findViewById<Button>(ViewIds.retry_button).visibility = View.INVISIBLE
        capturedImageView?.let { findViewById<FrameLayout>(ViewIds.camera_preview)?.removeView(it) }
    }

    /**
     * Starting ratio 0.84 matches the first value animateGuide counts down from.
     */
    private fun createGuide() {
        guideScreen = GuideScreen(
            this, 0.84f
        ).apply {
            // White highlight at alpha 180 of 255, about 70% opaque.
            setHighlightColor(Color.argb(180, 255, 255, 255))
        }
    }

    /**
     * Passports get the lowercase page label; other documents get the formatted instruction with
     * side and type lowercased and the country name left as returned.
     */
    @SuppressLint("StringFormatInvalid")
    private fun showInstructions(view: DocumentViewConfig, documentType: DocumentSelection) {
        val text = if (documentType.type == DocumentType.PASSPORT) {
            getString(StringIds.onboarding_sides_info_page).lowercase(Locale.ROOT)
        } else {
            val country = LocalizationStore.getCountryName(documentType.issuingCountry, this)
            val side = LocalizationStore.getSideLabel(this, documentType.side, documentType.type)
                .lowercase(Locale.ROOT)
            val type = LocalizationStore.getStageLabel(this, documentType.type)
                .lowercase(Locale.ROOT)
            getString(StringIds.onboarding_doc_capturer_instructions, side, type, country)
        }
        val logoImageView = findViewById<ImageView>(ViewIds.powered_by_logo)
        val poweredBy = binding.middlePanel
        // One-shot listener: it removes itself first, then centers the text after layout, when
        // view heights and positions are known.
        logoImageView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                logoImageView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                var instructionTopY: Float
                var instructionHeight: Int
                // In enabled mode the text is anchored below the middle panel, otherwise below the
                // progress bar, which must exist by then.
                if (view.enabled) {
                    instructionTopY = poweredBy.y
                    instructionHeight = poweredBy.height
                } else {
                    instructionTopY = progressBar!!.y
                    instructionHeight = progressBar!!.height
                }

                // Center the text between the view above it and the top of the logo
                val logoBottom = logoImageView.y
                // Centers the text between the anchor's bottom and the logo's top edge (its y).
                // Example: anchor top 1500, height 20, logo y 1800 → centeredY = 1520 + 140 =
                // 1660, and the text top is 1660 minus half its height.
                val centeredY =
                    instructionTopY + instructionHeight + ((logoBottom - (instructionTopY + instructionHeight)) / 2)

                if (instructionText != null) {
                    instructionText?.y = centeredY - (instructionText?.height!! / 2)
                }
            }
        })

        // Text spans 90% of the canvas width and is centered: width 1080 → 972 px at x = 54.
        val textWidth = view.canvasSize.width * 0.9

        // Find the instruction text view
        instructionText = findViewById(ViewIds.instruction_text) as TextView?
        instructionText?.bringToFront()
        instructionText?.x =
            (view.canvasSize.width / 2 - textWidth / 2).toFloat()

        // Set text
        instructionText?.text = text
        instructionText?.maxLines = 3
        instructionText?.visibility = View.VISIBLE
        // Any exception while sizing or styling is swallowed, leaving the text set and visible but
        // with earlier size and style.
        try {
            instructionText?.let {
                val params = it.layoutParams
                params.width = textWidth.toInt()
                params.height = (view.canvasSize.height * 0.1).toInt()
                it.layoutParams = params
                setTextStyle(this, DimenIds.instruction_text, it)

                TextFontHelper.applyFont(it, FontType.REGULAR)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Adds a square check image, half the canvas width per side, centered on the guide, scales it
     * in over 1 s and calls onFinished after 2 s whether or not the animation ended. Each call
     * adds a new view, and the field keeps only the latest.
     */
    private fun showCheckAnimation(documentView: DocumentViewConfig, onFinished: () -> Unit) {
        val imageSize = (documentView.canvasSize.width * 0.5).toInt()
        imageViewCheckAnimation = ImageView(this).apply {
            setImageDrawable(getDrawable(DrawableIds.check_animation))
            x = documentView.documentGuidesDisplayRect.exactCenterX() - (imageSize / 2)
            y = documentView.documentGuidesDisplayRect.exactCenterY() - (imageSize / 2)
            visibility = View.VISIBLE
        }

        this.addContentView(
            imageViewCheckAnimation,
            ViewGroup.LayoutParams(imageSize, imageSize)
        )

        Handler().postDelayed({
            onFinished()
        }, 2000)


        // Animate the check image
        val animation = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_PARENT,
            0.5f,
            Animation.RELATIVE_TO_PARENT,
            0.43f
        )
        animation.duration = 1000

        imageViewCheckAnimation!!.startAnimation(animation)
    }

    /**
     * Builds a new shutter from the canvas size and enabled flag on each call; a click records a
     * manual capture and asks the view model for a frame.
     */
    private fun setupShutter(documentView: DocumentViewConfig) {
        shutterButton = FloatingButton(
            this,
            ResolutionSize(documentView.canvasSize.width, documentView.canvasSize.height),
            documentView.enabled
        )

        shutterButton?.setOnClickListener(View.OnClickListener {
            eventPublisher?.publish(DocManualCaptured())
            viewModel.captureManualFrame()

        })
    }

    /**
     * Send and retry are each 50% of canvas width wide and 13% of width tall, centered at 83% and
     * 75% of height. Example 1080×1920: 540×140 at x = 270, send y = 1523.6, retry y = 1370.
     */
    private fun setupButtons(canvasSize: android.util.Size) {
        val sendButton = findViewById<Button>(ViewIds.send_button)
        val retryButton = findViewById<Button>(ViewIds.retry_button)
        sendButton.background = getDrawable(DrawableIds.send_button_background)
        retryButton.background =
            getDrawable(ColorResources.retry_button_background)
        setTextStyle(this, DimenIds.send_button, sendButton)

        val buttonsWidth = (canvasSize.width * 0.5).toInt()
        val buttonsHeight = (canvasSize.width * 0.13).toInt()
        sendButton.x = (canvasSize.width * 0.5 - buttonsWidth / 2).toFloat()
        sendButton.y = (canvasSize.height * 0.83 - buttonsHeight / 2).toFloat()
        retryButton.x = (canvasSize.width * 0.5 - buttonsWidth / 2).toFloat()
        retryButton.y = (canvasSize.height * 0.75 - buttonsHeight / 2).toFloat()
        setTextStyle(this, DimenIds.retry_button, retryButton)
        sendButton.text = getString(StringIds.onboarding_doc_capturer_send)
        retryButton.text = getString(StringIds.onboarding_doc_capturer_repeat)
        // Hides both buttons and shows the upload spinner before the upload starts, so the user
        // cannot press again while it runs.
        sendButton.setOnClickListener {
            eventPublisher?.publish(DocManualUploaded())
            sendButton.visibility = View.INVISIBLE
            retryButton.visibility = View.INVISIBLE
            findViewById<ProgressBar>(ViewIds.upload_progress).visibility = View.VISIBLE
            viewModel.captureDocument()
        }
        // Clears the frozen frame and buttons before aborting, returning to live capture.
        retryButton.setOnClickListener {
            eventPublisher?.publish(DocManualRetried())
            resetCaptureViews()
            viewModel.abortCapture()
        }

        // One params object is shared by both buttons, so they always get the same size.
        val params = sendButton.layoutParams
        params.width = buttonsWidth
        params.height = buttonsHeight
        sendButton.layoutParams = params
        retryButton.layoutParams = params
        TextFontHelper.applyFont(sendButton, FontType.REGULAR)
        TextFontHelper.applyFont(retryButton, FontType.REGULAR)
        sendButton.visibility = View.VISIBLE
        retryButton.visibility = View.VISIBLE
    }

    /**
     * TEST_WARNING only swaps the logo image and leaves its visibility as it was; other values
     * change nothing.
     */
    private fun applyPoweredByStyle(view: DocumentViewConfig) {
        when (view.poweredByStyle) {
            PoweredByStyle.WHITE_LABEL -> {
                findViewById<ImageView>(ViewIds.powered_by_logo).visibility = View.INVISIBLE

            }

            PoweredByStyle.VISIBLE -> {
                findViewById<ImageView>(ViewIds.powered_by_logo).visibility = View.VISIBLE
            }

            PoweredByStyle.TEST_WARNING -> {
                findViewById<ImageView>(ViewIds.powered_by_logo).setImageResource(DrawableIds.powered_by_test_warning)

            }

            else -> {}
        }
    }

    /**
     * Each call creates and adds a new horizontal bar with max 100; the background layer and the
     * progress layer (index 2 in a three-layer drawable, otherwise 1) are tinted.
     */
    private fun setupProgressBar(view: DocumentViewConfig) {
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        progressBar!!.max = 100

        val progressDrawable = progressBar!!.progressDrawable as LayerDrawable
        // Tinting errors are swallowed, leaving the default colors.
        try {
            progressDrawable.getDrawable(0).setColorFilter(
                ContextCompat.getColor(this, ColorResources.progress_background), PorterDuff.Mode.SRC_IN
            )
            if (progressDrawable.numberOfLayers == 3) {
                // Tint the progress layer, which is the third one in a three-layer list
                val progressLayer = progressDrawable.getDrawable(2)
                progressLayer?.setColorFilter(
                    ContextCompat.getColor(this, ColorResources.progress_foreground), PorterDuff.Mode.SRC_IN
                )
            } else {
                // Tint the progress layer, which is the second one otherwise
                val progressLayer = progressDrawable.getDrawable(1)
                progressLayer?.setColorFilter(
                    ContextCompat.getColor(this, ColorResources.progress_foreground), PorterDuff.Mode.SRC_IN
                )
            }
        } catch (e: Exception) {
        }

        val widthGuides = view.documentGuidesDisplayRect.width()
        // Bar height is 1% of canvas width, for example 10 px at width 1080; it sits 3% of canvas
        // height below the guide.
        val heightBar = (view.canvasSize.width * 0.01).toInt()
        progressBar!!.x = (view.canvasSize.width / 2 - widthGuides / 2).toFloat()
        progressBar!!.y =
            (view.documentGuidesDisplayRect.bottom + view.canvasSize.height * 0.03).toFloat()
        progressBar!!.visibility = View.VISIBLE

        addContentView(
            progressBar, ViewGroup.LayoutParams(widthGuides, heightBar)
        )
        progressBar!!.bringToFront()
        // Stays hidden after being added; positionProgressBar is what shows it later.
        progressBar!!.visibility = View.INVISIBLE
    }

    /**
     * Below API 23 only the overload that takes a Context exists, so the version check selects the
     * call.
     */
    private fun setTextStyle(context: Context, style: Int, textView: TextView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(context, style)
        } else {
            textView.setTextAppearance(style)
        }
    }

    /**
     * Freezes the captured frame, hides guide and shutter, then adds send/retry 100 ms later;
     * shutterButton!! requires setupShutter to have run.
     */
    private fun onFrameCaptured(
        bytes: ByteArray,
        metadata: FrameMetadata,
        documentViewConfig: DocumentViewConfig
    ) {
        showCapturedImage(bytes, metadata)
        setGuideVisible(false)

        shutterButton!!.visibility = View.INVISIBLE

        // Delay add buttons
        Handler().postDelayed({
            setupButtons(documentViewConfig.canvasSize)
        }, 100)
    }

    /**
     * Country line is the flag, three spaces, then the localized country name.
     */
    @SuppressLint("SetTextI18n")
    private fun bindDocumentLabels(documentSelection: DocumentSelection) {
        val typeTextView = findViewById<TextView>(ViewIds.title_document_capturer)
        typeTextView.text = LocalizationStore.getStageLabel(this, documentSelection.type)

        findViewById<TextView>(ViewIds.subtitle_document_capturer).text =
            LocalizationStore.getSideLabel(this, documentSelection.side, documentSelection.type)

        val countryTextView = findViewById<TextView>(ViewIds.country_document_capturer)
        countryTextView.text =
            LocalizationStore.getCountryFlag(documentSelection.issuingCountry) +
                    "   " + LocalizationStore.getCountryName(documentSelection.issuingCountry, this)
        countryTextView.bringToFront()
    }

    private fun styleDocumentLabels() {
        setTextStyle(this, DimenIds.title, findViewById(ViewIds.title_document_capturer))
        setTextStyle(this, DimenIds.subtitle, findViewById(ViewIds.subtitle_document_capturer))
        setTextStyle(this, DimenIds.subtitle, findViewById(ViewIds.country_document_capturer))
        TextFontHelper.applyFont(findViewById(ViewIds.title_document_capturer), FontType.BOLD)
        TextFontHelper.applyFont(findViewById(ViewIds.subtitle_document_capturer), FontType.REGULAR)
        TextFontHelper.applyFont(findViewById(ViewIds.country_document_capturer), FontType.REGULAR)
    }

    /**
     * Keeps input order, so label positions match the positions in the type list.
     */
    private fun typeLabels(types: ArrayList<DocumentType>): ArrayList<String> =
        types.mapTo(ArrayList()) { LocalizationStore.getStageLabel(this, it) }

    /**
     * Lowercases each label and separates them with ", ": [A, B, C] gives "a, b, c", a single type
     * gives "a", an empty list gives "".
     */
    private fun typeLabelsJoined(types: ArrayList<DocumentType>): String {
        return typeLabels(types).mapIndexed { index, label ->
            if (index != types.lastIndex) "${ label.lowercase(Locale.ROOT) }, " else label.lowercase(Locale.ROOT)
        }.joinToString("")
    }

    /**
     * The button labelled manual aborts capture and the retry button resumes it.
     */
    private fun showCaptureFailure(
        message: Pair<String, String>,
        allowRetry: Boolean,
        config: DocumentViewConfig
    ) {
        dialogBuilder = dialogBuilder?.createDialog()
        dialogBuilder?.setTitle(message.first)
        dialogBuilder?.setMessage(message.second)

        if (allowRetry) {
            dialogBuilder?.setNegativeButton(getString(StringIds.onboarding_doc_capturer_manual)) {
                viewModel.abortCapture()
            }
        }

        dialogBuilder?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) {
            viewModel.resumeCapture()
        }
        dialogBuilder?.show()
    }

    /**
     * Converts the raw frame to a bitmap and overlays it over the whole preview container, then
     * briefly scales it from 1 to 0.93 around the center over 150 ms.
     */
    private fun showCapturedImage(bytes: ByteArray, frameMetadata: FrameMetadata) {

        val cropBitmap: Bitmap = ImageCropper.yuvToBitmap(bytes, frameMetadata)


        capturedImageView = ImageView(this)
        capturedImageView!!.setImageBitmap(cropBitmap)
        capturedImageView!!.visibility = View.VISIBLE
        // Container size is read at call time and fixed into the params, so the overlay does not
        // follow later resizes.
        val viewWidth = binding.previewContainer.width
        val viewHeight = binding.previewContainer.height

        val params = FrameLayout.LayoutParams(
            viewWidth, viewHeight, Gravity.CENTER
        )

        Thread {
            // The new thread only posts to the UI thread, where all the view changes happen.
            runOnUiThread {
                binding.previewContainer.addView(capturedImageView, params)
                binding.previewContainer.bringChildToFront(capturedImageView!!)

                // Animate the captured image
                val animation = ScaleAnimation(
                    1f, 0.93f, 1f, 0.93f, Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.5f
                )
                animation.duration = 150

                capturedImageView!!.startAnimation(animation)
            }
        }.start()
    }

    /**
     * Unlike the other alerts, it does not reassign dialogBuilder; retry has an empty action, and
     * cancel ends the screen with RESULT_CANCELED.
     */
    private fun showErrorDialog(title: String, description: String) {
        dialogBuilder?.createDialog()
            ?.setTitle(title)
            ?.setMessage(description)
            ?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) {
            }?.setNegativeButton(getString(android.R.string.cancel)) {
                setResult(RESULT_CANCELED)
                finish()
            }?.show()
    }

    /**
     * Records the back action for this step and finishes; no result is set, so the caller receives
     * the default RESULT_CANCELED.
     */
    override fun onBackPressed() {
        eventPublisher?.publish(BackPressed(OnboardingStep.DOC_RECOGNITION_CAPTURE.step))
        finish()
    }
}
