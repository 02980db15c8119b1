/*
 * Runs the selfie-with-challenge capture screen: it reads the client, config and mode flag from
 * the launching intent, hands camera work and uploading to SelfieChallengeViewModel, and redraws
 * the screen from that view model's LiveData streams. onCreate must run first, since it inflates
 * the binding and registers every observer. onResume then starts the view model with a fresh
 * SelfieUploader. Overlays are built only after the cameraError stream emits, and the face guide
 * only after challengeReady emits. The screen always ends through finish(): RESULT_OK with an
 * upload result, or through returnResult when the user backs out or dismisses a dialog.
 */
package com.lordabex.onboarding.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import com.lordabex.onboarding.ColorResources
import com.lordabex.onboarding.DimenIds
import com.lordabex.onboarding.DrawableIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.analysis.DialogBuilder
import com.lordabex.onboarding.analysis.FontType
import com.lordabex.onboarding.analysis.TextFontHelper
import com.lordabex.onboarding.analysis.ViewUtils
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.binding.ImageProgressLayoutBinding
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.capture.ResultIntentFactory
import com.lordabex.onboarding.capture.SelfieUploader
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.data.CredentialsType
import com.lordabex.onboarding.data.PercentageRect
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.selfiechallenge.screen.SelfieChallengeCapture
import com.lordabex.onboarding.guide.CameraOverlayLegacy
import com.lordabex.onboarding.guide.GuideOverlay
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.session.StageType
import com.lordabex.onboarding.viewmodel.SelfieChallengeViewModel
import com.google.gson.Gson

class SelfieWithChallengeCapturerActivity: AppCompatActivity() {

    private val viewModel: SelfieChallengeViewModel by viewModels()
    private lateinit var binding: ImageProgressLayoutBinding
    private lateinit var client: OnboardingClient
    /**
     * Nothing in this class reassigns it, so every SelfieUploader built in onResume gets
     * ADD_SELFIE_WITH_DOC_CHALLENGE.
     */
    private var challengeType: StageType = StageType.ADD_SELFIE_WITH_DOC_CHALLENGE
    private var navigator: EventPublisher? = null
    private var progressOverlay: CameraOverlayLegacy? = null
    private var faceFrame: GuideOverlay? = null
    /**
     * Starts as an empty DisplayMetrics and is replaced in onCreate; the layout math in
     * updateFaceFrame and styleCaptureViews reads its pixel sizes.
     */
    private var displayMetrics = DisplayMetrics()
    /**
     * Built at construction with the activity as context, so it exists before onCreate; both
     * dialog helpers return quietly if it is null.
     */
    private var dialogBuilder: DialogBuilder? = DialogBuilder(this)
    /**
     * Chooses the shape of the result: when true, results are wrapped for the caller as RESULT_OK
     * intents instead of a plain cancel.
     */
    private var onboardingCommands = false
    private var clientConfig: ClientConfig? = null

    override fun onBackPressed() {
        // Stops a second back press during finishing from publishing another BackPressed event and
        // setting the result again.
        if (isFinishing) {
            return
        }
        navigator?.publish(BackPressed(OnboardingStep.SELFIE_CHALLENGE_CAPTURE.step))
        returnResult()
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageProgressLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The client extra is required; the !! throws if the launcher did not supply it.
        client = intent.getParcelableExtra<OnboardingClient>("client")!!
        onboardingCommands = intent.getBooleanExtra("onboardingCommands", false)
        // If the clientConfig extra is absent, clientConfig ends up null, and configureWhiteLabel
        // then treats it as having no features and not being production.
        clientConfig = Gson().fromJson(intent.getStringExtra("clientConfig"), ClientConfig::class.java)
        navigator = EventPublisherRegistry.getInstance()
        viewModel.cameraError.observe(this) { onViewModelReady(it) }
        viewModel.textEvents.observe(this) { onTextChanged(it) }
        viewModel.flagEvents.observe(this) { onFaceDetected(it) }
        viewModel.challengeReady.observe(this) { onFaceFrameChanged(it) }
        viewModel.uploadStarted.observe(this) { showCaptureOverlay(it) }
        viewModel.uploadResults.observe(this) { finishWithResult(it) }
        viewModel.dialogEvents.observe(this) { showErrorDialog(it) }
        viewModel.uploadFailed.observe(this) { showInsufficientFacesDialog(it) }
        displayMetrics = resources.displayMetrics
        TextFontHelper.fontVariant = ViewUtils.getFontVariant(this)
    }

    override fun onResume() {
        super.onResume()
        // A new uploader is built on every resume, so each return to the foreground gives the view
        // model a new uploader for the same client and challenge type.
        val selfieUploader = SelfieUploader(
            client,
            challengeType
        )
        viewModel.initialize(this, binding.previewContainer, selfieUploader)
    }

    override fun onStart() {
        super.onStart()
        navigator?.publish(SelfieChallengeCapture())
    }

    // setTextAppearance(int) is only available from API 23
    private fun applyTextAppearance(context: Context, styleRes: Int, view: TextView) {
        if (Build.VERSION.SDK_INT < 23) {
            view.setTextAppearance(context, styleRes)
        } else {
            view.setTextAppearance(styleRes)
        }
    }

    /**
     * Shared exit for back press and dialog buttons: in command mode the caller gets RESULT_OK
     * carrying Result.Dismissed, otherwise RESULT_CANCELED with no data.
     */
    private fun returnResult() {
        if (onboardingCommands) {
            val intent = Intent()
            intent.putExtra(
                "onboardingCommandResult",
                Result.Dismissed()
            )
            setResult(RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    // Maps the face region from camera resolution coordinates to screen coordinates
    private fun updateFaceFrame(s: ResolutionSize, rect: PercentageRect) {
        // Worked example: a 720x1280 camera frame and a rect of x 0.25, y 0.2, width 0.5, height
        // 0.4 give a region of left 180, top 256, right 540, bottom 768.
        val regionOnResolution = Rect(
            (s.width * rect.x).toInt(),
            (s.height * rect.y).toInt(),
            (s.width * rect.x + s.width * rect.width).toInt(),
            (s.height * rect.y + s.height * rect.height).toInt()
        )
        // Horizontal edges scale straight to screen width (1080 wide gives left 270, right 810);
        // the vertical edges start as the camera values and are corrected below.
        val regionOnScreen = Rect(
            (displayMetrics.widthPixels * rect.x).toInt(),
            regionOnResolution.top,
            (displayMetrics.widthPixels * rect.x + displayMetrics.widthPixels * rect.width).toInt(),
            regionOnResolution.bottom
        )
        // The frame is fitted to the screen width, so imageScale is screen width over camera
        // width: 1080 * (1280/720) / 1280 = 1.5.
        val imageRatio = s.height.toFloat() / s.width
        val imageScale = (displayMetrics.widthPixels * imageRatio) / s.height
        if (displayMetrics.heightPixels != s.height) {
            // Centres the scaled frame vertically: on a 2160 px tall screen the frame is 1920 px
            // tall, so deltaY is 120, making top 504 and bottom 1272.
            val deltaY = (displayMetrics.heightPixels - (displayMetrics.widthPixels * imageRatio)) / 2
            regionOnScreen.top = ((regionOnResolution.top * imageScale) + deltaY).toInt()
            regionOnScreen.bottom = ((regionOnResolution.bottom * imageScale) + deltaY).toInt()
        }
        // Each call replaces the previous guide, so onFaceDetected always acts on the latest one.
        faceFrame = GuideOverlay(this, regionOnScreen)
    }

    private fun configureWhiteLabel() {
        // The two checks are independent: a white-label, non-production config still gets the
        // non-production image, but the icon stays invisible.
        val isWhiteLabel = clientConfig?.hasFeature("white_label") ?: false
        if (isWhiteLabel) {
            binding.statusIcon.visibility = View.INVISIBLE
        }
        if (clientConfig?.credentialsType != CredentialsType.PRODUCTION) {
            binding.statusIcon.setImageResource(DrawableIds.nonProductionLogo)
        }
    }

    private fun styleCaptureViews() {
        applyTextAppearance(this, DimenIds.captureTitleAppearance, binding.subtitleText)
        TextFontHelper.applyFont(binding.subtitleText, FontType.BOLD)
        // The overlay text box is a square 30% of the screen width; on a 1080 px wide screen that
        // is 324 px, placed at x 378 so it sits centred.
        val circleSize = (displayMetrics.widthPixels * 0.3).toInt()
        val overlayTextSize = (displayMetrics.widthPixels * 0.3).toInt()
        binding.overlayText.gravity = Gravity.CENTER
        binding.overlayText.textSize = 16f
        binding.overlayText.setTextColor(Color.WHITE)
        binding.overlayText.setShadowLayer(0.05f, -2f, 2f, Color.BLACK)
        binding.overlayText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        binding.overlayText.x = (displayMetrics.widthPixels / 2 - circleSize / 2).toFloat()
        binding.overlayText.y = (displayMetrics.heightPixels / 2 - overlayTextSize / 2).toFloat()
        binding.overlayText.text = getString(StringIds.feedbackInitialText)
        // An exception while resizing is swallowed, leaving the view at its layout size while the
        // font styling below still runs.
        try {
            val params: ViewGroup.LayoutParams = binding.overlayText.layoutParams
            params.width = circleSize
            params.height = overlayTextSize
            binding.overlayText.layoutParams = params
        } catch (e: Exception) {
        }
        TextFontHelper.applyFont(binding.overlayText, FontType.REGULAR)
    }

    private fun setupProgressOverlay() {
        progressOverlay = CameraOverlayLegacy(this, 1.1f, binding)
        // Alpha 180 of 255 makes the mask partly see-through over the camera preview.
        val maskColor = ViewUtils.withAlpha(resources.getColor(ColorResources.maskColor), 180)
        progressOverlay!!.setMaskColor(maskColor)
        progressOverlay!!.cameraView.invalidate()
    }

    private fun showInsufficientFacesDialog(@Suppress("unused_parameter") void: Void?) {
        // Either missing builder or a null dialog means no dialog is shown and the screen stays
        // open.
        val dialogBuilderUnWrapped = dialogBuilder ?: return
        val alertDialogBuilder = dialogBuilderUnWrapped.createDialog() ?: return
        alertDialogBuilder
            .setTitle(getString(StringIds.insufficientFacesTitle))
            ?.setMessage(getString(StringIds.insufficientFacesMessage))
            ?.setNegativeButton(getString(StringIds.docCapturerDismiss)) { returnResult() }
            ?.show()
    }

    private companion object {

        /**
         * Extensions on the activity inside its private companion can use its private members;
         * each one is the handler for one view model stream registered in onCreate.
         */
        private fun SelfieWithChallengeCapturerActivity.onViewModelReady(@Suppress(
            "unused_parameter"
        ) void: Void?) {
            // Overlay, styling and branding are set up in this order, each time the cameraError
            // stream emits.
            setupProgressOverlay()
            styleCaptureViews()
            configureWhiteLabel()
        }

        private fun SelfieWithChallengeCapturerActivity.onTextChanged(textAndCaptureState: Pair<String?, Boolean>) {
            val (text, captureState) = textAndCaptureState
            binding.overlayText.text = text
            // The capture flag from the view model turns the overlay torch on or off together with
            // the new text.
            progressOverlay?.setTorch(captureState)
        }

        private fun SelfieWithChallengeCapturerActivity.onFaceDetected(allPresent: Boolean) {
            // Before the first challengeReady event there is no guide yet, so face-presence
            // updates have no visible effect.
            faceFrame?.setValid(allPresent)
        }

        private fun SelfieWithChallengeCapturerActivity.onFaceFrameChanged(faceFrameData: Pair<ResolutionSize, PercentageRect>) {
            val (resolution, rect) = faceFrameData
            binding.overlayText.visibility = View.INVISIBLE
            progressOverlay?.showPreview()
            // A null rect throws here; the resolution and rect must come from the same camera
            // frame for the mapping to line up.
            updateFaceFrame(resolution, rect!!)
        }

        private fun SelfieWithChallengeCapturerActivity.showCaptureOverlay(@Suppress(
            "unused_parameter"
        ) void: Void?) {
            // Switches from live guidance to the upload state: guidance text and face guide
            // hidden, preview blacked out, footer raised above the other views.
            binding.overlayText.visibility = View.INVISIBLE
            faceFrame?.hide()
            progressOverlay?.showBlackout()
            binding.footerContainer.visibility = View.VISIBLE
            binding.footerContainer.bringToFront()
        }

        private fun SelfieWithChallengeCapturerActivity.finishWithResult(result: OnboardingClient.Result) {
            // Always RESULT_OK; ResultIntentFactory decides the extras from the mode flag and the
            // upload result.
            val intent = ResultIntentFactory().createResultIntent(onboardingCommands, result)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        private fun SelfieWithChallengeCapturerActivity.showErrorDialog(message: Pair<String, String>) {
            val (title, body) = message
            // The title and body come from the view model; the cancel button exits through
            // returnResult like a back press.
            dialogBuilder?.createDialog()?.setTitle(title)?.setMessage(body)?.setNegativeButton(
                getString(android.R.string.cancel), { returnResult() })?.show()
        }
    }
}
