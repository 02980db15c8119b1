/*
 * Turns the selfie challenge presenter's delegate callbacks into LiveData signals for the screen.
 * initialize must run first: it keeps the uploader and its onboarding client, then builds a
 * SelfieChallengePresenter that calls back into this object. When a session starts, the fetched
 * result's "challenge" number becomes score and a frame rectangle, which is pushed to the
 * presenter. startRecording needs that rectangle and otherwise posts an error dialog. A recorded
 * video is uploaded with its scores, and the outcome goes to uploadResults or uploadFailed.
 */
package com.lordabex.onboarding.viewmodel

import android.content.Context
import android.widget.FrameLayout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.analysis.isPlayServicesAvailable
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.capture.SelfieChallengePresenter
import com.lordabex.onboarding.capture.SelfieUploader
import com.lordabex.onboarding.capture.SessionDelegate
import com.lordabex.onboarding.data.PercentageRect
import com.lordabex.onboarding.events.new_.selfiechallenge.debug.SelfieChallengeStarted
import com.lordabex.onboarding.guide.ResolutionSize
import com.lordabex.onboarding.network.OnboardingClient

import org.json.JSONObject

class SelfieChallengeViewModel: ViewModel(), SessionDelegate {

    private var context: Context? = null
    private var overlay: SelfieChallengePresenter? = null
    private var uploadManager: SelfieUploader? = null
    private var tracker: EventPublisher? = null
    private var session: OnboardingClient? = null
    /**
     * Set from the "challenge" field of the fetched session result; startRecording unwraps it, so
     * it must be filled before recording starts.
     */
    override var score: Int? = null
    /**
     * Stays null until onSessionStarted succeeds; while it is null, startRecording shows the error
     * dialog instead of starting.
     */
    var challengeRect: PercentageRect? = null

    // Live data
    val textEvents = MutableLiveData<Pair<String, Boolean>>()
    val flagEvents = MutableLiveData<Boolean>()
    val dialogEvents = MutableLiveData<Pair<String, String>>()
    /**
     * The Void streams carry no data: each postValue(null) is only a signal for the observer, and
     * postValue lets callbacks from any thread hand it to the main thread.
     */
    val cameraError = MutableLiveData<Void>()
    val uploadFailed = MutableLiveData<Void>()
    val challengeReady = MutableLiveData<Pair<ResolutionSize, PercentageRect>>()
    val uploadStarted = MutableLiveData<Void>()
    val uploadResults = MutableLiveData<OnboardingClient.Result>()

    fun initialize(context: Context, preview: FrameLayout, uploadSelfieManager: SelfieUploader) {
        uploadManager = uploadSelfieManager
        session = uploadSelfieManager.onboardingClient
        this.context = context
        tracker = EventPublisherRegistry.instance
        // The presenter gets this object as its SessionDelegate, so its callbacks land in the
        // overrides below.
        overlay = SelfieChallengePresenter(context, uploadSelfieManager.onboardingClient, preview, this)
        // the availability result is not used here
        isPlayServicesAvailable(context)
    }

    override fun showMessage(text: String, isTopHint: Boolean) {
        textEvents.postValue(Pair(text, isTopHint))
    }

    override fun showError(title: String, message: String) {
        dialogEvents.postValue(Pair(title, message))
    }

    override fun onCameraReady() {
        cameraError.postValue(null)
    }

    override fun onDeviceStateChanged(needsFlash: Boolean) {
        flagEvents.postValue(needsFlash)
    }

    override fun startRecording(imageResolution: ResolutionSize) {
        if (challengeRect == null) {
            // Both strings are read through the stored context, so initialize must have run before
            // this path.
            dialogEvents.postValue(Pair(context!!.getString(StringIds.errorTitle), context!!.getString(StringIds.errorMessage)))
            return
        }
        tracker?.publish(SelfieChallengeStarted(score!!))
        challengeReady.postValue(Pair(imageResolution, challengeRect!!))
    }

    override fun playPrompt(videoPath: String, score: Int, absoluteScore: Int) {
        uploadStarted.postValue(null)
        uploadManager?.uploadVideo(videoPath, score, absoluteScore) { uploadResult ->
            when(uploadResult) {
                is OnboardingClient.Result.Success -> {
                    uploadResults.postValue(uploadResult)
                }
                is OnboardingClient.Result.Failure -> { uploadFailed.postValue(null) }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        overlay?.submitFeedback()
    }

    override fun onSessionStarted() {
        // session is set by initialize, so this callback must not arrive before it.
        session!!.fetchResult { result ->
            when(result) {
                is OnboardingClient.Result.Success -> {
                    val resultJsonObject = JSONObject(result.message.content)
                    // getInt throws a JSONException when "challenge" is absent or not numeric; in
                    // that case score and the rectangle are left unchanged.
                    score = resultJsonObject.getInt("challenge")
                    challengeRect = rectForChallenge(score!!)
                    overlay?.updateFrameRect(challengeRect!!)
                }
                is OnboardingClient.Result.Failure -> {
                    uploadFailed.postValue(null)
                }
            }
        }
    }

    /**
     * Maps challenge 1 to 6 onto a three-by-two grid: left is 0.04, 0.25 or 0.45, and top is 0.12
     * for 1 to 3 and 0.65 for 4 to 6, while width and height never change. For example, 5 returns
     * PercentageRect(0.25, 0.65, 0.52, 0.33279997), and 0 or 7 keeps the fallback left 0.04 and
     * top 0.01.
     */
    private fun rectForChallenge(challenge: Int): PercentageRect {
        // fallback position for challenges outside 1..6
        var top: Float = 0.01f
        var left: Float = 0.04f
        val width: Float = 0.52f
        val height: Float = 0.33279997f

        when (challenge) {
            1 -> {
                left = 0.04f ; top = 0.12f
            }
            2 -> {
                left = 0.25f ; top = 0.12f
            }
            3 -> {
                left = 0.45f ; top = 0.12f
            }
            4 -> {
                left = 0.04f ; top = 0.65f
            }
            5 -> {
                left = 0.25f ; top = 0.65f
            }
            6 -> {
                left = 0.45f ; top = 0.65f
            }
        }
        return PercentageRect(left, top, width, height)
    }


}
