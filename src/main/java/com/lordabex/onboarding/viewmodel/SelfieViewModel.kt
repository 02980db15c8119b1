/*
 * Bridges a SelfieCapturePresenter's capture callbacks to LiveData for the plain selfie screen.
 * attachCamera builds the presenter with this object as its callbacks, and the other control
 * methods do nothing until it has run. A finished video is uploaded, and the result is routed to
 * uploadResults or uploadFailed. A reached selfie limit is treated as a result rather than a
 * failure.
 */
package com.lordabex.onboarding.viewmodel

import android.content.Context
import android.widget.FrameLayout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lordabex.onboarding.analysis.isPlayServicesAvailable
import com.lordabex.onboarding.capture.SelfieCaptureCallbacks
import com.lordabex.onboarding.capture.SelfieCapturePresenter
import com.lordabex.onboarding.capture.SelfieUploader
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.network.OnboardingClient

class SelfieViewModel: ViewModel(), SelfieCaptureCallbacks {

    private var camera: SelfieCapturePresenter? = null
    private var uploadManager: SelfieUploader? = null

    // Live data
    val textEvents = MutableLiveData<Pair<String, Boolean>>()
    val dialogEvents = MutableLiveData<Pair<String, String>>()
    val uploadFailed = MutableLiveData<Void>()
    val captureStarted = MutableLiveData<Void>()
    val permissionDenied = MutableLiveData<Void>()
    val uploadStarted = MutableLiveData<Void>()
    val uploadResults = MutableLiveData<OnboardingClient.Result>()

    override fun onCleared() {
        super.onCleared()
        camera?.finishSession()
    }

    fun stopCapture() {
        // Marks the recording state's last face as detected before resetting the presenter; both
        // calls are skipped if attachCamera has not run.
        camera?.recordingState?.lastFaceDetected = true
        camera?.reset()
    }

    fun startCamera(){
        camera?.restartDetection()
    }

    fun attachCamera(context: Context, preview: FrameLayout, uploadSelfieManager: SelfieUploader){
        camera = SelfieCapturePresenter(context, preview, uploadSelfieManager.onboardingClient, this)
        // Without Play Services, the screen gets the permissionDenied signal and detection is
        // paused right after the presenter is built.
        if(isPlayServicesAvailable(context).not()) {
            onDetectionFailed()
            camera?.pauseDetection()
        }
        // Assigned only after the presenter is built, so an upload requested before this line is
        // skipped by the safe call in onVideoReady.
        uploadManager = uploadSelfieManager
    }

    override fun showMessage(text: String, isTopHint: Boolean) {
        textEvents.postValue(Pair(text, isTopHint))
    }
    override fun showError(title: String, message: String) {
        dialogEvents.postValue(Pair(title, message))
    }

    override fun onVideoReady(videoPath: String) {
        uploadStarted.postValue(null)
        uploadManager?.uploadVideo(videoPath) { uploadResult ->
            when(uploadResult) {
                is OnboardingClient.Result.Success -> {
                    uploadResults.postValue(uploadResult)
                }
                is OnboardingClient.Result.Failure -> {
                    val error = uploadResult.error
                    // A reached selfie limit is posted as a result, so the observer can tell it
                    // apart from a generic upload failure.
                    if (error is OnboardingError.SelfieLimitReachedError) {
                        uploadResults.postValue(uploadResult)
                    } else {
                        uploadFailed.postValue(null)
                    }
                }
            }
        }
    }

    override fun onCameraReady() {
        captureStarted.postValue(null)
    }

    override fun onDetectionFailed() {
        permissionDenied.postValue(null)
    }
}
