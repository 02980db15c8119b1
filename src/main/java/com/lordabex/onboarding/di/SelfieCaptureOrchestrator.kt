/*
 * Runs a front-camera selfie capture as a small state machine. Once the camera starts, it builds
 * the frame metadata, the disk image container and the face evaluation manager. Each frame is then
 * routed by selfieCaptureState.state. When the evaluation manager fires its trigger, native video
 * recording is tried; if recording cannot start, frames are buffered to disk and muxed into a
 * video on a background thread instead. Results, errors and UI feedback go out through the
 * orchestrator delegate, while diagnostic events go to the shared publisher, and release publishes
 * the gathered detections before shutting the camera down.
 */
package com.lordabex.onboarding.di

import android.content.Context
import android.graphics.Bitmap
import android.hardware.Camera
import android.util.Log
import android.widget.FrameLayout

import com.lordabex.onboarding.R
import com.lordabex.onboarding.camera.AliceCameraFactoryProvider
import com.lordabex.onboarding.camera.AliceCameraType
import com.lordabex.onboarding.camera.domain.AliceCaptureCameraDelegate
import com.lordabex.onboarding.camera.domain.CameraHelper
import com.lordabex.onboarding.camera.domain.CameraType
import com.lordabex.onboarding.camera.domain.IAliceCaptureCamera
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.events.Event
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.IEventPublisher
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
import com.lordabex.onboarding.mlkit.FrameMetadata
import com.lordabex.onboarding.ux.UXSize
import com.lordabex.onboarding.writevideo.ImagesInDiskContainer
import com.lordabex.onboarding.writevideo.VideoMuxer
import com.lorsalor.encoder.MuxerConfig
import com.lorsalor.encoder.MuxingCompletionListener

import java.io.File

class SelfieCaptureOrchestrator(
    val context: Context,
    val cameraPreview: FrameLayout,
    val onboardingClient: OnboardingClient,
    private val orchestratorDelegate: SelfieCaptureOrchestratorDelegate,
) : AliceCaptureCameraDelegate, SelfieEvaluationProcessManagerDelegate {

    //region Camera
    private var aliceCaptureCamera: IAliceCaptureCamera? = AliceCameraFactoryProvider.get(
        AliceCameraType.ANDROID_CAMERA1,
        context,
        this,
        cameraPreview
    )
    //endregion
    //region Video

    private lateinit var imagesContainer: ImagesInDiskContainer
    /**
     * Assigned only by initFrameMetadata once the camera has started; like imagesContainer,
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var frameMetadata: FrameMetadata
    private var videoRecordingManager: VideoRecordingManager? = VideoRecordingManager(1.2)
    //endregion
    //region Face Detection
    private var faceDetectionProcessManager: SelfieEvaluationManager? = null

    //endregion

    var selfieCaptureState = SelfieCaptureState()

    private var publisher: IEventPublisher? = EventPublisher.getInstance()

    //region Camera delegate
    override fun onInitializedCamera() {
        aliceCaptureCamera?.let {
            val result = it.start(CameraType.FRONT_CAMERA)

            // If start fails, frameMetadata, imagesContainer and the evaluation manager stay
            // unset, onInitCamera is never called, and later frames in DETECTING_FACE are silently
            // skipped because the manager is null.
            if (result) {
                // The !! throws if the camera reports no resolution after a successful start.
                val screenSize = UXSize(
                    it.getImageResolutionWidth()!!,
                    it.getImageResolutionHeight()!!
                )

                // Must run before the container and manager are built, since both take
                // frameMetadata.
                initFrameMetadata()
                imagesContainer = ImagesInDiskContainer(context, frameMetadata)
                faceDetectionProcessManager =
                    SelfieEvaluationManager(context, screenSize, frameMetadata, this)

                orchestratorDelegate.onInitCamera()
            }
        }
    }

    override fun onCameraError(
        errorType: AliceCaptureCameraDelegate.CameraError,
        errorDescription: String
    ) {
        // Only the description is published; errorType is not used.
        publisher?.publish(CameraFailed(errorDescription))
    }

    override fun onCameraEvent(event: Event) {
        publisher?.publish(event)
    }

    override fun onFrameCaptured(data: ByteArray, hardwareOrientation: Int) {
        data.let {
            // DETECTING_FACE feeds the evaluator, BUILDING_CODEC_VIDEO feeds the disk buffer, and
            // LAST_FACE_DETECTION handles exactly one frame; PAUSE drops frames.
            when (selfieCaptureState.state) {
                SelfieCaptureStateE.DETECTING_FACE -> {
                    faceDetectionProcessManager?.process(it)
                }
                SelfieCaptureStateE.BUILDING_CODEC_VIDEO -> {
                    backupVideoCapture(it)
                }
                SelfieCaptureStateE.LAST_FACE_DETECTION -> {
                    // Switching to PAUSE before processing keeps frames that arrive during the
                    // last evaluation from being processed too.
                    selfieCaptureState.state = SelfieCaptureStateE.PAUSE
                    faceDetectionProcessManager?.processLastFrame(it)
                }
                else -> {

                }
            }
        }
    }

    // Fallback when the camera cannot record video: frames are stored on disk and muxed into a video.
    private fun backupVideoCapture(data: ByteArray) {
        // Frames accumulate until the container reports itself complete.
        imagesContainer.add(data, frameMetadata)
        if (imagesContainer.isCompleted) {
            // PAUSE stops more frames from being appended while the buffered ones are muxed.
            selfieCaptureState.state = SelfieCaptureStateE.PAUSE
            publisher?.publish(MediaCodecActivated())
            val out = CameraHelper.getOutputMediaFile(2, context)
            VideoMuxer(
                context, out
            ).run {
                // Encoded size is the camera resolution as reported, while frameMetadata holds it
                // with width and height swapped.
                val width: Int = aliceCaptureCamera!!.getImageResolutionWidth()!!
                val height: Int = aliceCaptureCamera!!.getImageResolutionHeight()!!
                // Configures H.264 ("video/avc") encoding into the same output file.
                setMuxerConfig(
                    MuxerConfig(
                        out, width, height, "video/avc", 1,
                        10F, 3000000, iFrameInterval = 1
                    )
                )
                setOnMuxingCompletedListener(object : MuxingCompletionListener {
                    // Unlike native recording, this path uploads at once with no last-frame
                    // centering check; addVideoPath still raises countVideoNumber.
                    override fun onVideoSuccessful(file: File) {
                        selfieCaptureState.addVideoPath(file.path)
                        orchestratorDelegate.uploadSelfie(selfieCaptureState.videoPath)
                        imagesContainer.release()
                    }

                    // On failure the buffered frames are freed and the user sees the generic
                    // technical error.
                    override fun onVideoError(error: Throwable) {
                        publisher?.let {
                            it.publish(MediaCodecFailed(Log.getStackTraceString(error)))
                        }
                        imagesContainer.release()

                        orchestratorDelegate.onError(
                            context.getString(R.string.onboarding_error_title_technical),
                            context.getString(R.string.onboarding_error_subtitle_technical)
                        )
                    }
                })
                // Muxing runs on a new thread so the frame callback returns without waiting for
                // encoding.
                Thread {
                    mux(imagesContainer)
                }.start()
            }
        }
    }

    /**
     * A manual trigger has no detection or feedback data, so both registers are passed as null.
     */
    fun onManualTriggerActivated() {
        onFaceTriggerActivated(null, null)
    }

    override fun onFaceTriggerActivated(
        detectionsRegister: DetectionsRegister?,
        feedbackRegister: FeedbackRegister?
    ) {
        publisher?.publish(SelfieTriggerActivated())
        // Frames are ignored while recording so the evaluator does not trigger again.
        selfieCaptureState.state = SelfieCaptureStateE.PAUSE
        // A false result sends control to the disk-buffer fallback below.
        if (aliceCaptureCamera!!.startRecordVideo(context)) {
            publisher?.publish(SelfieVideoStarted())
            // On completion the path is stored; a manual capture uploads straight away, otherwise
            // one more frame is checked for centering and the answer arrives in
            // onFaceIsCenteredAfterRecording.
            videoRecordingManager?.startRecordingVideo {
                val path = aliceCaptureCamera!!.stopRecordVideo()
                selfieCaptureState.addVideoPath(path)
                if (selfieCaptureState.manualCaptureActivated) {
                    orchestratorDelegate.uploadSelfie(selfieCaptureState.videoPath)
                } else {
                    selfieCaptureState.state = SelfieCaptureStateE.LAST_FACE_DETECTION
                    aliceCaptureCamera?.startPreview()
                }

            }
        } else {
            publisher?.publish(SelfieVideoStartFailed())
            // From now on onFrameCaptured sends frames to backupVideoCapture.
            selfieCaptureState.state = SelfieCaptureStateE.BUILDING_CODEC_VIDEO
        }
    }

    override fun onFirstFrameCaptured() {}

    override fun onBitmapCaptured(data: Bitmap, hardwareOrientation: Int) {
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun onSurfaceChangedError() {}
    //endregion
    //region FaceDetectionProcess
    override fun onFaceDetectorError(error: Exception) {
        publisher?.let {
            it.publish(SelfieFaceDetectorFailed(Log.getStackTraceString(error)))
        }
        // A broken face detector leaves only manual capture available.
        orchestratorDelegate.setManualCapture() //set manual capture as failed face detector

    }
    //endregion

    //region Actions From view
    fun restartSelfieCapture() {
        // Resets the evaluator's counter so detection restarts from zero, then resumes routing
        // frames to it.
        faceDetectionProcessManager?.resetRectOkCounter()
        selfieCaptureState.state = SelfieCaptureStateE.DETECTING_FACE

        // In manual mode the delegate is told again so the UI stays in manual capture.
        if (selfieCaptureState.manualCaptureActivated) {
            orchestratorDelegate.setManualCapture()
        }
    }

    override fun onUserFeedback(text: String, value: Boolean) {
        orchestratorDelegate.onUserFeedback(text, value)
    }

    override fun onFaceIsCenteredAfterRecording(isCentered: Boolean) {
        // Allows one retry: the first off-centre video has countVideoNumber 1 and restarts
        // capture; after a second recording the count is 2, so it uploads whatever was centred.
        if (!isCentered && selfieCaptureState.countVideoNumber <= 1)
            restartSelfieCapture()
        else {
            orchestratorDelegate.uploadSelfie(selfieCaptureState.videoPath)
        }
    }

    fun setManualCapture() {
        // Pauses frame routing and makes the next recording upload without the centering check.
        selfieCaptureState.state = SelfieCaptureStateE.PAUSE
        selfieCaptureState.manualCaptureActivated = true
    }

    private fun initFrameMetadata() {
        // Width takes the camera's height and height its width, the reverse of the UXSize built in
        // onInitializedCamera.
        frameMetadata = FrameMetadata.Builder()
            .setWidth(aliceCaptureCamera!!.getImageResolutionHeight()!!)
            .setHeight(aliceCaptureCamera!!.getImageResolutionWidth()!!)
            .setRotation(aliceCaptureCamera!!.getHardwareOrientation())
            .setCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)
            .build()
    }

    fun release() {
        // Empty defaults cover a session where the evaluation manager was never created.
        publisher?.let {
            it.publish(
                SelfieFeedback(
                    faceDetectionProcessManager?.getDetectionsRegister()?.getDetections()
                        ?: HashMap(),
                    faceDetectionProcessManager?.getFeedbackRegister()?.getFeedback()
                        ?: listOf(HashMap())
                )
            )
        }
        // The media recorder is released before the camera is finished.
        aliceCaptureCamera?.releaseMediaRecorder()
        aliceCaptureCamera?.finish()
    }
    //endregion
}
