/*
 * Runs the selfie capture screen. onCreate reads the client, the onboarding-commands flag, the
 * client config JSON and the stage string from the launching intent, then registers observers on
 * SelfieViewModel LiveData that drive the overlay text, the progress ring, a manual shutter
 * button, dialogs and the final result. onResume builds a SelfieUploader from the client and stage
 * and attaches the camera. progressRing stays null until captureStarted fires, so earlier calls on
 * it are skipped. The screen ends either through uploadResults with RESULT_OK or through
 * finishWithResult.
 */
package com.lordabex.onboarding.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.lordabex.onboarding.binding.ProgressLayoutBinding
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.capture.ResultIntentFactory
import com.lordabex.onboarding.capture.SelfieUploader
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.data.CredentialsType
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.selfiecapture.action.SelfieManualCaptured
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieVideoSent
import com.lordabex.onboarding.events.new_.selfiecapture.screen.SelfieCapture
import com.lordabex.onboarding.guide.CameraOverlay
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.session.StageType
import com.lordabex.onboarding.session.parse
import com.lordabex.onboarding.stage.card.FloatingButton
import com.lordabex.onboarding.viewmodel.SelfieViewModel
import com.google.gson.Gson

class SelfieCapturerActivity : AppCompatActivity() {

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProgressLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The !! makes a missing "client" extra throw at launch, which lets onResume read client
        // with !! too.
        client = intent.getParcelableExtra<OnboardingClient>("client")!!
        onboardingCommandsEnabled = intent.getBooleanExtra("onboardingCommands", false)
        // Gson returns null for a null JSON string, so without the extra clientConfig stays null
        // and applyClientConfig changes nothing.
        clientConfig = Gson().fromJson(intent.getStringExtra("clientConfig"), ClientConfig::class.java)

        // The stage string is required and is parsed once here, so every SelfieUploader built in
        // onResume gets the same StageType.
        val rawSelfieStage = intent.getStringExtra("typeSelfieProcess")!!
        selfieStage = parse(rawSelfieStage)

        eventTracker = EventPublisherRegistry.getInstance()

        // Each event carries a message and a flag. The flag reaches setTorch only once
        // captureStarted has created the ring; before that only the label changes.
        viewModel.textEvents.observe(this) { (message, isUploadingAttempt) ->
            binding.overlayText.text = message
            progressRing?.setTorch(isUploadingAttempt)
        }

        // The ring is created before labels and config are applied, so text events arriving after
        // this can reach setTorch.
        viewModel.captureStarted.observe(this) {
            setupProgressRing()
            configureLabels()
            applyClientConfig()
        }

        // When camera permission is refused, a manual shutter button replaces automatic capture.
        viewModel.permissionDenied.observe(this) {
            showShutterButton()
        }

        // ResultIntentFactory chooses the intent's contents from the onboarding-commands flag. The
        // result is always RESULT_OK on this path.
        viewModel.uploadResults.observe(this) { uploadResult ->
            val intent = ResultIntentFactory().createResultIntent(onboardingCommandsEnabled, uploadResult)
            setResult(RESULT_OK, intent)
            finish()
        }

        // Upload start hides the live feedback, blacks out the ring, raises the footer above the
        // preview and clears the subtitle.
        viewModel.uploadStarted.observe(this) {
            eventTracker?.publish(SelfieVideoSent())

            binding.overlayText.visibility = View.INVISIBLE
            progressRing?.showBlackout()
            binding.footerContainer.visibility = View.VISIBLE
            setTextAppearanceCompat(this, DimenIds.progressBarTextStyle, binding.messageText)
            binding.footerContainer.bringToFront()
            binding.subtitleText.text = ""
        }

        // Every call goes through a safe call, so a null builder shows no dialog. Cancel is the
        // only way out, and it ends the screen through finishWithResult.
        viewModel.dialogEvents.observe(this) { (title, message) ->
            dialogBuilder?.createDialog()
                ?.setTitle(title)
                ?.setMessage(message)
                ?.setNegativeButton(getString(android.R.string.cancel)) {
                    finishWithResult()
                }?.show()
        }

        viewModel.uploadFailed.observe(this) {
            binding.subtitleText.text = ""
            // Retry undoes what uploadStarted changed: the camera restarts, the feedback text
            // shows again, the ring preview is refreshed and the footer is hidden.
            dialogBuilder?.createDialog()?.setTitle(getString(StringIds.insufficientFacesTitle))?.setMessage(getString(StringIds.insufficientFacesMessage))?.setNegativeButton(
                getString(StringIds.docCapturerDismiss)
            ) {
                finishWithResult()
            }?.setPositiveButton(getString(StringIds.docCapturerRetry)) {
                viewModel.startCamera()
                binding.overlayText.visibility = View.VISIBLE
                progressRing?.refreshPreview()
                binding.footerContainer.visibility = View.INVISIBLE
            }?.show()
        }

        // LiveData delivers to observers only once the activity is started, so this global font
        // variant is set before configureLabels applies any fonts.
        TextFontHelper.fontVariant = ViewUtils.getFontVariant(this)
    }

    private lateinit var selfieStage: StageType

    private var client: OnboardingClient? = null

    private var eventTracker: EventPublisher? = null

    private var clientConfig: ClientConfig? = null

    private var onboardingCommandsEnabled = false

    private val viewModel: SelfieViewModel by viewModels()

    /**
     * Built during field initialisation with the activity as its argument, before onCreate runs.
     */
    private var dialogBuilder: DialogBuilder? = DialogBuilder(this)

    private lateinit var binding: ProgressLayoutBinding

    private var progressRing: CameraOverlay? = null

    /**
     * A fresh uploader is created and the camera reattached on every resume, for example after
     * returning from the background.
     */
    override fun onResume() {
        super.onResume()
        val uploader = SelfieUploader(client!!, selfieStage)
        viewModel.attachCamera(this, binding.previewContainer, uploader)
    }

    override fun onBackPressed() {
        // When the activity is already finishing, this guard stops a second back event and a
        // second result.
        if (isFinishing) {
            return
        }
        eventTracker?.publish(BackPressed(OnboardingStep.SELFIE_CAPTURE.step))
        finishWithResult()
    }

    // Under onboarding commands a dismissed result is reported, otherwise the capture is cancelled.
    private fun finishWithResult() {
        if (onboardingCommandsEnabled) {
            val intent = Intent()
            intent.putExtra("onboardingCommandResult", Result.Dismissed())
            setResult(RESULT_OK, intent)
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    /**
     * The button is sized from the full display metrics. A tap hides the button so it fires once
     * per showing, then asks the view model to stop capture.
     */
    private fun showShutterButton() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val size = ResolutionSize(metrics.widthPixels, metrics.heightPixels)
        val fab = FloatingButton(this, size)
        fab.setOnClickListener {
            eventTracker?.publish(SelfieManualCaptured())
            fab.visibility = View.INVISIBLE
            viewModel.stopCapture()
        }
        fab.visibility = View.VISIBLE
        binding.statusIcon.visibility = View.INVISIBLE
    }

    private fun setTextAppearanceCompat(context: Context, resId: Int, textView: TextView) {
        // Before API 23 only the deprecated overload that takes a Context exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            textView.setTextAppearance(context, resId)
        } else {
            textView.setTextAppearance(resId)
        }
    }

    private fun configureLabels() {
        val appearance = DimenIds.captureTitleStyle
        setTextAppearanceCompat(this, appearance, binding.titleText)
        TextFontHelper.applyFont(binding.titleText, FontType.BOLD)

        val appearanceSubtitle = DimenIds.captureSubtitleStyle
        setTextAppearanceCompat(this, appearanceSubtitle, binding.subtitleText)
        TextFontHelper.applyFont(binding.subtitleText, FontType.REGULAR)


        val metrics = DisplayMetrics()
        val ww = windowManager.defaultDisplay
        ww.getMetrics(metrics)
        // Both sides come from the width, so the box is square. For a 1080×1920 display it is
        // 324×324, placed at x = 540 − 162 = 378 and y = 960 − 162 = 798, which centres it.
        val width = (metrics.widthPixels * 0.3).toInt()
        val height = (metrics.widthPixels * 0.3).toInt()

        binding.overlayText.setGravity(Gravity.CENTER)
        binding.overlayText.textSize = 16f
        binding.overlayText.setTextColor(Color.WHITE)
        binding.overlayText.setShadowLayer(0.05f, -2f, 2f, Color.BLACK)
        binding.overlayText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        binding.overlayText.x = (metrics.widthPixels / 2 - width / 2).toFloat()
        binding.overlayText.y = (metrics.heightPixels / 2 - height / 2).toFloat()
        binding.overlayText.text = getString(StringIds.selfieCapturerFeedback)

        // When the view has no layout params, the !! throws and the catch leaves the view at its
        // current size.
        try {
            val layoutParams: ViewGroup.LayoutParams = binding.overlayText.layoutParams!!
            layoutParams.width = width
            layoutParams.height = height
            binding.overlayText.layoutParams = layoutParams
        } catch (e: Exception) {
        }
        TextFontHelper.applyFont(binding.overlayText, FontType.REGULAR)
    }

    private fun applyClientConfig() {
        // White-label clients hide the status icon. The icon's image may still be swapped below,
        // but it stays hidden.
        val isWhiteLabel = clientConfig?.hasFeature("white_label") == true
        if (isWhiteLabel) {
            binding.statusIcon.visibility = View.INVISIBLE
        }
        // Only development and trial credentials change the icon, to the non-production logo. Any
        // other type, or a null config, returns with the icon unchanged.
        when (clientConfig?.credentialsType) {
            CredentialsType.DEVELOPMENT, CredentialsType.TRIAL -> binding.statusIcon.setImageResource(
                DrawableIds.nonProductionLogo
            )
            else -> return
        }
    }

    /**
     * The screen event is published on every start, so it is sent again after each return to the
     * foreground.
     */
    override fun onStart() {
        super.onStart()
        eventTracker?.publish(SelfieCapture())
    }

    private fun setupProgressRing() {
        // Recreated on each captureStarted. The mask takes the overlay colour with alpha set to
        // 180 out of 255.
        progressRing = CameraOverlay(this, 1.1f, binding)
        val whiteColor = resources.getColor(ColorResources.overlayColor)
        progressRing!!.setMaskColor(ViewUtils.withAlpha(whiteColor, 180))
    }
}
