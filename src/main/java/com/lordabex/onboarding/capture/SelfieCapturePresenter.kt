/*
 * Runs a selfie capture session by routing each camera preview frame according to the
 * RecordingPhase held in recordingState. While detecting, frames go to a FrameCapturePresenter.
 * After the face trigger, a timer either reports the video or sends one more frame for a validity
 * check. In the video phase, frames fill a FrameBuffer that is muxed into an H.264 file on a
 * background thread. onCameraClosed must run before any frame is buffered, because it creates the
 * metadata, buffer and detector.
 */
package com.lordabex.onboarding.capture

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.FrameLayout
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.camera.CameraFactory
import com.lordabex.onboarding.camera.CameraType
import com.lordabex.onboarding.camera2.CameraFacing
import com.lordabex.onboarding.camera2.CameraListener
import com.lordabex.onboarding.camera2.CameraView
import com.lordabex.onboarding.camera2.MediaFiles
import com.lordabex.onboarding.events.new_.Tools.FeedbackRegister
import com.lordabex.onboarding.events.new_.common.debug.CameraFailed
import com.lordabex.onboarding.events.new_.common.debug.MediaCodecActivated
import com.lordabex.onboarding.events.new_.common.debug.MediaCodecFailed
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieFaceDetectorFailed
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieFeedback
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieTriggerActivated
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieVideoStartFailed
import com.lordabex.onboarding.events.new_.selfiecapture.debug.SelfieVideoStarted
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister
import com.lordabex.onboarding.frames.FrameBuffer
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.vision.FrameMetadata
import com.lordabex.onboarding.writevideo.VideoMuxer
import com.lordabex.onboarding.network.OnboardingClient
import com.lorsalor.encoder.MuxerConfig
import com.lorsalor.encoder.MuxingCompletionListener
import java.io.File

/**
 * Passes itself as the listener to both the camera and the detector, so all their events arrive
 * here.
 */
class SelfieCapturePresenter(
    val context: Context,
    private val cameraPreview: FrameLayout,
    private val onboardingClient: OnboardingClient,
    private val orchestratorDelegate: SelfieCaptureCallbacks
) : CameraListener, CaptureDelegate2 {

    /**
     * Held as nullable, and every publish uses a safe call, so a null registry instance silences
     * analytics.
     */
    private var eventSink: EventPublisher? = EventPublisherRegistry.getInstance()
    private var faceDetector: FrameCapturePresenter? = null
    private var cameraSource: CameraView? = null
    private var timeoutTimer: TimeoutTimer? = null
    /**
     * Both lateinit values are assigned only in onCameraClosed, so buffering a frame before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var imagesContainer: FrameBuffer
    private lateinit var frameMetadata: FrameMetadata
    /**
     * The host can read this, but it is never reassigned; only its fields change.
     */
    var recordingState = RecordingState()
        private set

    init {
        cameraSource = CameraFactory.create(
            CameraType.ANDROID_CAMERA1,
            context,
            this,
            cameraPreview
        )
        timeoutTimer = TimeoutTimer(1.2)
    }

    /**
     * Buffers one frame. When the buffer is full, it switches to PAUSE so onPreviewFrame drops
     * later frames, then encodes every buffered frame into a new media file.
     */
    private fun appendVideoFrame(data: ByteArray) {
        imagesContainer.addFrame(data, frameMetadata)
        if (imagesContainer.isFull) {
            recordingState.state = RecordingPhase.PAUSE
            eventSink?.publish(MediaCodecActivated())
            val outputFile = MediaFiles.createMediaFile(2, context)
            val muxer = VideoMuxer(context, outputFile)
            // Matches the width and height used by buildFrameMetadata, so the encoder size agrees
            // with the buffered frames.
            val width = cameraSource!!.imageResolutionWidth
            val height = cameraSource!!.imageResolutionHeight
            muxer.setMuxerConfig(
                MuxerConfig(
                    outputFile,
                    width,
                    height,
                    "video/avc",
                    1,
                    10f,
                    3000000,
                    null,
                    1
                )
            )
            muxer.setOnMuxingCompletedListener(object : MuxingCompletionListener {
                // Recording the path increments attempts, which onTrackingChanged later compares
                // against one.
                override fun onVideoSuccessful(file: File) {
                    recordingState.recordVideoPath(file.path)
                    orchestratorDelegate.onVideoReady(recordingState.videoPath)
                    imagesContainer.deleteFrames()
                }

                // Both outcomes delete the buffered frames; on failure, the stack trace is
                // published and the host gets localized technical error strings.
                override fun onVideoError(error: Throwable) {
                    eventSink?.publish(MediaCodecFailed(Log.getStackTraceString(error)))
                    imagesContainer.deleteFrames()
                    val title = context.getString(StringIds.errorTitleTechnical)
                    val description = context.getString(StringIds.errorSubtitleTechnical)
                    orchestratorDelegate.showError(title, description)
                }
            })
            // Encode the buffered frames off the calling thread
            Thread { muxer.mux(imagesContainer) }.start()
        }
    }

    /**
     * Rebuilt each time onCameraClosed finds a front camera.
     */
    private fun buildFrameMetadata() {
        frameMetadata = FrameMetadata.FrameMetadataBuilder()
            .setHeight(cameraSource!!.imageResolutionHeight)
            .setWidth(cameraSource!!.imageResolutionWidth)
            .setRotation(cameraSource!!.hardwareOrientation)
            .build()
    }

    /**
     * The activation and feedback registers are ignored; routing pauses first, so no frame reaches
     * the detector during the permission check.
     */
    override fun onFaceTriggerActivated(
        activation: DetectionsRegister?,
        feedback: FeedbackRegister?
    ) {
        eventSink?.publish(
            SelfieTriggerActivated()
        )
        recordingState.state = RecordingPhase.PAUSE
        if (!cameraSource!!.hasPermission(context)) {
            eventSink?.publish(SelfieVideoStartFailed())
            recordingState.state = RecordingPhase.BUILDING_CODEC_VIDEO
        } else {
            eventSink?.publish(SelfieVideoStarted())
            timeoutTimer?.startTimer {
                recordingState.recordVideoPath(cameraSource!!.getCameraName())
                // pauseDetection sets this flag; if it already ran, the host gets the path at
                // once, otherwise the next preview frame goes to processValidityFrame.
                if (recordingState.lastFaceDetected) {
                    orchestratorDelegate.onVideoReady(recordingState.videoPath)
                    return@startTimer
                }
                recordingState.state = RecordingPhase.LAST_FACE_DETECTION
                cameraSource?.isRecording()
            }
        }
    }

    /**
     * A detector failure is published with its stack trace and ends detection through the host.
     */
    override fun onError(error: Exception) {
        eventSink?.publish(SelfieFaceDetectorFailed(Log.getStackTraceString(error)))
        orchestratorDelegate.onDetectionFailed()
    }

    /**
     * Example: if tracking is lost with attempts at 0 or 1, detection restarts; at 2, or whenever
     * tracking holds, the current videoPath goes to the host.
     */
    override fun onTrackingChanged(track: Boolean) {
        if (!track && recordingState.attempts <= 1) {
            restartDetection()
        } else {
            orchestratorDelegate.onVideoReady(recordingState.videoPath)
        }
    }

    override fun onCameraOpened() {
    }

    override fun showMessage(text: String, temporary: Boolean) {
        orchestratorDelegate.showMessage(text, temporary)
    }

    /**
     * Only published; the host is not notified.
     */
    override fun onCameraError(errorType: CameraListener.CameraError, errorDescription: String) {
        eventSink?.publish(CameraFailed(errorDescription))
    }

    /**
     * PAUSE drops the frame; LAST_FACE_DETECTION handles just one frame, because it switches to
     * PAUSE before validating.
     */
    override fun onPreviewFrame(data: ByteArray, size: Int) {
        val phase = recordingState.state
        if (phase == RecordingPhase.DETECTING_FACE) {
            faceDetector?.processGuidanceFrame(data)
        } else if (phase == RecordingPhase.BUILDING_CODEC_VIDEO) {
            appendVideoFrame(data)
        } else if (phase == RecordingPhase.LAST_FACE_DETECTION) {
            recordingState.state = RecordingPhase.PAUSE
            faceDetector?.processValidityFrame(data)
        }
    }

    override fun onImageCaptured(data: Bitmap, width: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Setup happens only when a front camera is available; the metadata is built first, because
     * the buffer and the detector both take it.
     */
    override fun onCameraClosed() {
        if (cameraSource != null && cameraSource!!.isCameraAvailable(CameraFacing.FRONT_CAMERA)) {
            val resolutionSize =
                ResolutionSize(cameraSource!!.imageResolutionWidth, cameraSource!!.imageResolutionHeight)
            buildFrameMetadata()
            imagesContainer = FrameBuffer(context, frameMetadata)
            faceDetector =
                FrameCapturePresenter(context, resolutionSize, frameMetadata, this)
            orchestratorDelegate.onCameraReady()
        }
    }

    /**
     * Forwards an empty message, marked temporary, to the host.
     */
    fun reset() {
        this.showMessage("", true)
    }

    /**
     * When there is no detector, it falls back to an empty map and to a list holding one empty
     * map, then releases and finishes the camera.
     */
    fun finishSession() {
        eventSink?.publish(
            SelfieFeedback(
                faceDetector?.detectionsRegister?.getCounts() ?: HashMap(),
                faceDetector?.feedbackRegister?.collectEntries() ?: listOf(HashMap())
            )
        )

        cameraSource?.releaseCamera()
        cameraSource?.finish()
    }

    /**
     * Starts detection over from a zero stable-frame count, and reports failure if a face was
     * already marked as the last one detected.
     */
    fun restartDetection() {
        faceDetector?.resetStableFrameCount()
        recordingState.state = RecordingPhase.DETECTING_FACE
        if (recordingState.lastFaceDetected) {
            orchestratorDelegate.onDetectionFailed()
        }
    }

    /**
     * The flag set here makes the timer callback report the video at once and makes
     * restartDetection report failure.
     */
    fun pauseDetection() {
        recordingState.state = RecordingPhase.PAUSE
        recordingState.lastFaceDetected = true
    }
}
