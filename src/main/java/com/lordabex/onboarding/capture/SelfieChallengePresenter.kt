/*
 * Runs the timed selfie challenge. It opens a texture camera; once the front camera is available,
 * onCameraClosed builds a CaptureController, notifies the session and starts a 30 s countdown.
 * Captured images reach the controller only while the state is DETECTING_FACE or
 * DETECTING_DOCUMENT. The controller calls back through CaptureDelegate3: onCaptureComplete
 * records the elapsed time, stops the face stage, starts recording and switches to document
 * detection; onFaceCaptureComplete pauses, cancels the timer and plays the prompt two seconds
 * later. If the timer finishes first, the state pauses, the camera-named file is deleted and a
 * timeout error is shown.
 */
package com.lordabex.onboarding.capture

import android.content.Context
import com.google.mlkit.common.MlKitException
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.analysis.deleteFile
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.camera.CameraFactory
import com.lordabex.onboarding.camera.CameraType
import com.lordabex.onboarding.camera2.CameraFacing
import com.lordabex.onboarding.camera2.CameraListener
import com.lordabex.onboarding.camera2.CameraView
import com.lordabex.onboarding.data.PercentageRect
import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.new_.common.debug.CameraFailed
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieTriggerActivated
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieVideoStartFailed
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieVideoStarted
import com.lordabex.onboarding.events.new_.selfiechallenge.debug.SelfieChallengeCompleted
import com.lordabex.onboarding.events.new_.selfiechallenge.debug.SelfieChallengeFeedback
import com.lordabex.onboarding.events.new_.selfiechallenge.debug.SelfieChallengeTimeout
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.network.OnboardingClient

internal class SelfieChallengePresenter(
    val context: Context,
    private val onboardingClient: OnboardingClient,
    preview: FrameLayout,
    private val orchestratorDelegate: SessionDelegate
) : CameraListener, CaptureDelegate3 {

    /**
     * Decides which images onImageCaptured forwards and which stage stopStage receives.
     */
    private var challengeState: ChallengeState = ChallengeState.DETECTING_FACE

    private var challengeAnalyzer: CaptureController? = null
    private var imageResolution: ResolutionSize? = null

    /**
     * Starts at the full 30000 so that a trigger arriving before the first tick gives an elapsed
     * time of 0.
     */
    private var remainingMillis: Long = 30000L
    /**
     * Set when the trigger fires and later passed to playPrompt as the start time.
     */
    private var elapsedMillis: Int = 0

    private var eventSink: EventPublisher? = EventPublisherRegistry.instance

    // 30 s challenge ticking every 250 ms; the remaining time gives the elapsed time at the trigger
    private val challengeTimer = object : CountDownTimer(30000L, 250L) {
        override fun onTick(millisUntilFinished: Long) {
            remainingMillis = millisUntilFinished
        }
        // Stops the analyzer with PAUSE before showing the error, so no further images are
        // processed.
        override fun onFinish() {
            eventSink?.publish(SelfieChallengeTimeout())

            challengeState = ChallengeState.PAUSE
            challengeAnalyzer?.stopStage(challengeState)

            cameraController?.getCameraName()?.let { deleteFile(it) }
            orchestratorDelegate.showError(
                    context.getString(StringIds.challengeTimeoutTitle),
                    context.getString(StringIds.challengeTimeoutSubtitle)
            )
        }
    }

    /**
     * Registers this presenter as the camera listener, so the setup in onCameraClosed runs from
     * its callbacks.
     */
    private var cameraController: CameraView? = CameraFactory.create(
            CameraType.TEXTURE_CAMERA,
            context,
            this,
            preview
    )

    private fun scheduleVideoPlayback(path: String) {
        // Runs playVideo on the main thread 2000 ms after the face capture completes.
        Handler(Looper.getMainLooper())
                .postDelayed({ playVideo(path) }, 2000L)
    }

    private fun playVideo(path: String) {
        orchestratorDelegate.playPrompt(path, elapsedMillis, 1300)
    }


    override fun showMessage(text: String, showHole: Boolean) {
        orchestratorDelegate.showMessage(text, showHole)
    }


    override fun onCaptureComplete(detectionsRegister: DetectionsRegister, feedbackRegister: FeedbackRegister) {
        eventSink?.publish(SelfieTriggerActivated())
        // Example: remainingMillis 21750 gives elapsedMillis 30000 − 21750 = 8250.
        elapsedMillis = (30000L - remainingMillis).toInt()
        // stopStage receives the state before it is switched, so the stage being left is the one
        // stopped.
        challengeAnalyzer?.stopStage(challengeState)
        // imageResolution is only set in onCameraClosed, so this throws if the trigger fires
        // before setup.
        orchestratorDelegate.startRecording(imageResolution!!)
        challengeState = ChallengeState.DETECTING_DOCUMENT
    }


    override fun onFaceCaptureComplete(detectionsRegister: DetectionsRegister) {
        // Throws if the session delegate has no score at this point.
        eventSink?.publish(SelfieChallengeCompleted(orchestratorDelegate.score!!))
        challengeState = ChallengeState.PAUSE
        challengeTimer.cancel()
        challengeAnalyzer?.stopStage(challengeState)
        // The camera name serves as the path for the delayed prompt playback.
        scheduleVideoPlayback(cameraController?.getCameraName()!!)
    }


    override fun setDocumentAligned(detected: Boolean) {
        orchestratorDelegate.onDeviceStateChanged(detected)
    }


    override fun onFaceError(error: Exception) {
        // An MlKitException with error code 5 is dropped silently; every other face error shows
        // the technical-error screen.
        if (error is MlKitException && error.errorCode == 5) return
        orchestratorDelegate.showError(
                context.getString(StringIds.technicalErrorTitle),
                context.getString(StringIds.technicalErrorSubtitle)
        )
    }


    override fun onDocumentError(error: Exception) {
        orchestratorDelegate.showError(
                context.getString(StringIds.technicalErrorTitle),
                context.getString(StringIds.technicalErrorSubtitle))
    }


    /**
     * Camera errors are only published as events; no message is shown to the user.
     */
    override fun onCameraError(errorType: CameraListener.CameraError, errorDescription: String) {
        eventSink?.publish(CameraFailed(errorDescription))
    }


    override fun onCameraOpened() {

    }


    override fun onCameraClosed() {
        cameraController?.let { camera ->
            if (camera.isCameraAvailable(CameraFacing.FRONT_CAMERA)) {
                // The permission result only chooses which event is published; setup continues
                // either way.
                if (camera.hasPermission(context)!!) {
                    eventSink?.publish(SelfieVideoStarted())
                } else {
                    eventSink?.publish(SelfieVideoStartFailed())
                }
                imageResolution = ResolutionSize(camera.imageResolutionWidth, camera.imageResolutionHeight)
                challengeAnalyzer = CaptureController(context, imageResolution!!, this)
                orchestratorDelegate.onSessionStarted()
                orchestratorDelegate.onCameraReady()
                // The countdown starts only after the analyzer and session are ready.
                challengeTimer.start()
            }
        }
    }


    /**
     * Raw preview bytes are ignored; analysis uses bitmaps from onImageCaptured.
     */
    override fun onPreviewFrame(data: ByteArray, rotation: Int) {}


    /**
     * Images are dropped while in PAUSE, which is the state after a timeout or face completion.
     */
    override fun onImageCaptured(image: Bitmap, rotation: Int) {
        when (challengeState) {
            ChallengeState.DETECTING_FACE, ChallengeState.DETECTING_DOCUMENT -> {
                challengeAnalyzer?.processFrame(image, challengeState)
            }
            else -> {}
        }
    }


    /**
     * Publishes the detection and feedback tallies, using empty defaults when no controller
     * exists, and then finishes the camera.
     */
    fun submitFeedback() {
        eventSink?.publish(SelfieChallengeFeedback(
                challengeAnalyzer?.details?.getCounts() ?: HashMap(),
                challengeAnalyzer?.documentDetectionsRegister?.getCounts() ?: HashMap(),
                challengeAnalyzer?.feedbackRegister?.collectEntries() ?: listOf(HashMap())
        ))
        cameraController?.finish()
    }


    /**
     * Does nothing until onCameraClosed has created the controller.
     */
    fun updateFrameRect(percentageRect: PercentageRect) {
        challengeAnalyzer?.updateDocumentGuide(percentageRect)
    }
}
