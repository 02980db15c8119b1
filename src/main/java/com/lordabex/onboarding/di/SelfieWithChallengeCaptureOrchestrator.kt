/*
 * Runs a two-stage selfie capture with a front camera that records video. Bitmap frames go to an
 * evaluation manager while the state is DETECTING_FACE or DETECTING_DOCUMENT. The face trigger
 * records how long the timer has run and moves the state to document detection. The document
 * trigger stops the timer, detection and recording, then hands the video path to the delegate
 * after a delay. A 30-second countdown ends the attempt with a timeout error. captureState is
 * shared by the timer, the camera callbacks and the triggers, and PAUSE stops frame routing.
 */
package com.lordabex.onboarding.di

import android.content.Context
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import com.lordabex.onboarding.R
import com.lordabex.onboarding.camera.AliceCameraFactoryProvider
import com.lordabex.onboarding.camera.AliceCameraType
import com.lordabex.onboarding.camera.domain.AliceCaptureCameraDelegate
import com.lordabex.onboarding.camera.domain.CameraType
import com.lordabex.onboarding.camera.domain.IAliceCaptureCamera
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.PercentageRect
import com.lordabex.onboarding.events.Event
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.new_.common.debug.CameraFailed
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieTriggerActivated
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieVideoStartFailed
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieVideoStarted
import com.lordabex.onboarding.events.new_.selfiechallenge.debug.SelfieChallengeCompleted
import com.lordabex.onboarding.events.new_.selfiechallenge.debug.SelfieChallengeFeedback
import com.lordabex.onboarding.events.new_.selfiechallenge.debug.SelfieChallengeTimeout
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister
import com.lordabex.onboarding.utils.deleteFile
import com.lordabex.onboarding.ux.UXSize
import com.google.mlkit.common.MlKitException

/**
 * Receives frames from the camera and trigger or feedback callbacks from the evaluation manager,
 * and passes results meant for the screen on to orchestratorDelegate.
 */
internal class SelfieWithChallengeCaptureOrchestrator(
    val context: Context,
    val onboardingClient: OnboardingClient,
    preview: FrameLayout,
    private val orchestratorDelegate: SelfieWithChallengeCaptureOrchestratorDelegate
): AliceCaptureCameraDelegate, SelfieWithChallengeEvaluationProcessManagerDelegate {

    /**
     * No code in this class moves the state out of PAUSE once it is set.
     */
    private var captureState = SelfieWithChallengeCaptureState.DETECTING_FACE

    private var aliceCaptureCamera: IAliceCaptureCamera? = null
    private var detectionManager: SelfieWithChallengeEvaluationManager? = null

    /**
     * Milliseconds the timer had run when the face trigger fired; passed to uploadSelfie as the
     * start offset.
     */
    private var startSelfieTime: Int = 0

    /**
     * Changes only on ticks, which come every 250 ms, so the start time derived from it is only as
     * fine as the tick interval.
     */
    private var timeLeft: Long = TIME_COUNTER

    private var publisher: IEventPublisher? = null
    private var imageResolution: UXSize? = null

    /**
     * Started only after the front camera starts in onInitializedCamera; cancelled by the document
     * trigger or release.
     */
    private val timer: CountDownTimer =
        object : CountDownTimer(TIME_COUNTER, 250) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeft = millisUntilFinished
            }

            // Setting PAUSE first stops frame routing. The unfinished recording is stopped and its
            // file deleted, because only a completed challenge uploads a video.
            override fun onFinish() {

                publisher?.publish(SelfieChallengeTimeout())

                captureState = SelfieWithChallengeCaptureState.PAUSE
                detectionManager?.stop(captureState)
                aliceCaptureCamera?.stopRecordVideo()?.let { deleteFile(it) }
                orchestratorDelegate.onError(
                    context.getString(R.string.onboarding_error_title_challenge_timeout),
                    context.getString(R.string.onboarding_error_subtitle_challenge_timeout)
                )
            }
        }

    init {
        publisher = EventPublisher.instance
        // The preview layout is the anchor; the camera reports readiness through
        // onInitializedCamera.
        aliceCaptureCamera = AliceCameraFactoryProvider.get(
            cameraType = AliceCameraType.TEXTURE_CAMERA,
            context = context,
            delegate = this,
            anchor = preview
        )
    }

    /**
     * If start returns false, no manager is created and the timer never runs, so incoming frames
     * are dropped by the null detectionManager. A failed video start only publishes an event, and
     * capture continues.
     */
    override fun onInitializedCamera() {
        aliceCaptureCamera?.let { captureCamera ->
            if (captureCamera.start(CameraType.FRONT_CAMERA)) {

                if (captureCamera.startRecordVideo(context = context)){
                    publisher?.publish(SelfieVideoStarted())
                }else{
                    publisher?.publish(SelfieVideoStartFailed())
                }

                // Stored so onFaceTriggerActivated can pass it to setDocumentChallenge; that call
                // asserts it is non-null.
                imageResolution = UXSize(
                    captureCamera.imageResolutionWidth,
                    captureCamera.imageResolutionHeight
                )
                detectionManager = SelfieWithChallengeEvaluationManager(
                    context = context,
                    imageResolution = imageResolution!!,
                    delegate = this
                )

                orchestratorDelegate.getDocumentChallenge()
                orchestratorDelegate.onInitCamera()
                timer.start()
            }
        }
    }

    override fun onCameraError(errorType: AliceCaptureCameraDelegate.CameraError, errorDescription: String) {
        publisher?.publish(CameraFailed(errorDescription))
    }

    override fun onCameraEvent(event: Event) {
        publisher?.publish(event)
    }

    override fun onFirstFrameCaptured() {}

    /**
     * The current state is passed along so the manager can tell which stage the frame belongs to.
     */
    override fun onBitmapCaptured(data: Bitmap, hardwareOrientation: Int) {

        when(captureState){
            SelfieWithChallengeCaptureState.DETECTING_FACE,
            SelfieWithChallengeCaptureState.DETECTING_DOCUMENT -> {
                detectionManager?.process(data, captureState)
            }

            else -> {}
        }

    }

    /**
     * Raw byte frames are unused; only bitmap frames drive detection.
     */
    override fun onFrameCaptured(data: ByteArray, hardwareOrientation: Int) {}

    override fun onFaceTriggerActivated(
        detectionsRegister: DetectionsRegister,
        feedbackRegister: FeedbackRegister
    ) {
        publisher?.publish(SelfieTriggerActivated())

        // Example: if the last tick reported 18000 ms left, startSelfieTime = 30000 − 18000 =
        // 12000 ms.
        startSelfieTime = (TIME_COUNTER - timeLeft).toInt()

        // The face stage is stopped while the state is still DETECTING_FACE. The state switches
        // only after the delegate has set up the document challenge.
        detectionManager?.stop(captureState)
        orchestratorDelegate.setDocumentChallenge(imageResolution!!)
        captureState = SelfieWithChallengeCaptureState.DETECTING_DOCUMENT
    }

    /**
     * Requires a non-null challenge on the delegate and a non-null path from stopRecordVideo.
     */
    override fun onDocTriggerActivated(detectionsRegister: DetectionsRegister) {
        publisher?.let { publisher ->
            publisher.publish(
                SelfieChallengeCompleted(orchestratorDelegate.challenge!!)
            )
        }
        // Cancelling the timer here keeps the timeout from firing while the upload is pending.
        captureState = SelfieWithChallengeCaptureState.PAUSE
        timer.cancel()
        detectionManager?.stop(captureState)

        val videoPath: String = aliceCaptureCamera!!.stopRecordVideo()!!
        uploadSelfie(videoPath)
    }

    /**
     * Has no effect before the camera is initialized, because detectionManager is still null.
     */
    fun setDocumentRect(percentageRect: PercentageRect) {
        detectionManager?.setDocumentRect(percentageRect)
    }

    override fun onSelfieFeedback(text: String, value: Boolean) {
        orchestratorDelegate.onSelfieFeedback(text, value)
    }

    override fun onDocFeedback(value: Boolean) {
        orchestratorDelegate.onDocFeedback(value)
    }

    override fun onSurfaceChangedError() {}

    /**
     * Any other exception, including ML Kit errors with other codes, ends with the generic
     * technical error.
     */
    override fun onFaceDetectorError(error: Exception) {
        if(error is MlKitException){
            if(error.errorCode == 5){
                // ML Kit errors with code 5 are ignored
                return
            }
        }

        orchestratorDelegate.onError(
            context.getString(R.string.onboarding_error_title_technical),
            context.getString(R.string.onboarding_error_subtitle_technical)
        )
    }

    override fun onDocDetectorError(error: Exception) {
        orchestratorDelegate.onError(
            context.getString(R.string.onboarding_error_title_technical),
            context.getString(R.string.onboarding_error_subtitle_technical)
        )
    }

    /**
     * If no manager exists, empty maps and a list holding one empty map are published. Then frame
     * routing is paused, the timer and detection are stopped, and the camera is finished.
     */
    fun release(){
        publisher?.also { publisher ->
            publisher.publish(
                SelfieChallengeFeedback(detectionsRegister = detectionManager?.detectionsRegister?.detections ?: HashMap(), docDetectionsRegister= detectionManager?.documentDetectionsRegister?.detections ?: HashMap(), feedbackRegister = detectionManager?.feedbackRegister?.feedback ?: listOf(HashMap()))
            )
        }

        captureState = SelfieWithChallengeCaptureState.PAUSE
        timer.cancel()
        detectionManager?.stop(captureState)
        aliceCaptureCamera?.finish()
    }

    /**
     * Posted to the main looper 2000 ms later; the duration argument is always
     * MILLIS_AFTER_ANIMATION, 1300 ms.
     */
    private fun uploadSelfie(videoPath: String) {

        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            orchestratorDelegate.uploadSelfie(videoPath, startSelfieTime, MILLIS_AFTER_ANIMATION)
        }, 2000)

    }

    companion object {
        /**
         * Countdown length in milliseconds; also the base for startSelfieTime.
         */
        private const val TIME_COUNTER: Long = 30000L
        private const val MILLIS_AFTER_ANIMATION: Int = 1300
    }

}
