/*
 * Sends a recorded selfie video to the onboarding client, either as a new selfie, as an
 * authentication, or as a new selfie with document-challenge timing, chosen by the process type
 * fixed at construction. upload reads the file and calls the client, and each response goes
 * through sendVideoHandler. sendVideoHandler passes success and three specific errors straight to
 * the caller and retries once on any other failure. The retry reuses the same path and parameters
 * and hands its response to the caller unchanged. After the first response is handled, the video
 * file is deleted.
 */
package com.lordabex.onboarding.di

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.config.TypeSelfieProcess
import com.lordabex.onboarding.utils.deleteFile
import com.lordabex.onboarding.utils.readFile

class UploadSelfieManager(val onboardingClient: OnboardingClient,
                          val typeSelfieProcess: TypeSelfieProcess) {

    /**
     * start, duration and challenge are forwarded only in the document-challenge branch, so the -1
     * defaults reach the client only if that branch is called without them.
     */
    fun upload(videoPath: String,
               start: Int = -1,
               duration: Int = -1,
               challenge: Int = -1,
               callback: (OnboardingClient.Response) -> Unit) {

        // Any other process type sends nothing and never calls callback.
        when (typeSelfieProcess) {
            TypeSelfieProcess.ADD_SELFIE -> onboardingClient.addSelfie(readFile(videoPath)) { response ->
                sendVideoHandler(response, videoPath, start, duration, challenge, callback)
            }
            TypeSelfieProcess.AUTHENTICATE -> onboardingClient.authenticate(readFile(videoPath)) { response ->
                sendVideoHandler(response, videoPath, start, duration, challenge, callback)
            }
            TypeSelfieProcess.ADD_SELFIE_WITH_DOC_CHALLENGE -> onboardingClient.addSelfie(
                videoFile = readFile(videoPath),
                start = start,
                duration = duration,
                challenge = challenge
            ) { response ->
                sendVideoHandler(response, videoPath, start, duration, challenge, callback)
            }
            else -> {}
        }
    }

    private fun sendVideoHandler(response: OnboardingClient.Response,
                                 videoPath: String,
                                 start: Int,
                                 duration: Int,
                                 challenge: Int,
                                 callback: (OnboardingClient.Response) -> Unit) {

        when (response) {
            is OnboardingClient.Response.Success -> callback(response)
            is OnboardingClient.Response.Failure -> {
                // These three errors are final, so the caller sees them at once; every other error
                // leads to exactly one more attempt.
                when (response.error) {
                    is OnboardingError.DataAlreadyExistsError -> callback(response)
                    is OnboardingError.InsufficientFaces -> callback(response)
                    is OnboardingError.SelfieLimitReachedError -> callback(response)
                    else -> {
                        retrySelfie(videoPath, start, duration, challenge, callback)
                    }
                }
            }
        }
        // Runs for every first response, after the caller's callback has been called or the retry
        // has been started.
        deleteVideo(videoPath)
    }

    /**
     * Repeats the same request as upload, but its responses bypass sendVideoHandler, so a failed
     * retry is not retried again and this path does not delete the file.
     */
    private fun retrySelfie(videoPath: String,
                            start: Int,
                            duration: Int,
                            challenge: Int,
                            response: (OnboardingClient.Response) -> Unit) {

        when (typeSelfieProcess) {
            TypeSelfieProcess.ADD_SELFIE -> onboardingClient.addSelfie(readFile(videoPath)) {
                response(it)
            }
            TypeSelfieProcess.AUTHENTICATE -> onboardingClient.authenticate(readFile(videoPath)) {
                response(it)
            }
            TypeSelfieProcess.ADD_SELFIE_WITH_DOC_CHALLENGE -> onboardingClient.addSelfie(
                videoFile = readFile(videoPath),
                start = start,
                duration = duration,
                challenge = challenge
            ) {
                response(it)
            }
            else -> {}
        }
    }

    private fun deleteVideo(videoPath: String) = deleteFile(videoPath)
}
