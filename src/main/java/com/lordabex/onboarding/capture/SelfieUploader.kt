/*
 * Uploads a recorded selfie video through the client call that matches the stage type, then
 * interprets the response. If the first upload returns neither success nor one of three known
 * errors, it is retried once. The retry's result goes straight to the caller without further
 * checks. The video file is deleted after the first response has been handled.
 */
package com.lordabex.onboarding.capture

import com.lordabex.onboarding.analysis.deleteFile
import com.lordabex.onboarding.analysis.readFileBytes
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.session.StageType

class SelfieUploader(val onboardingClient: OnboardingClient, private val typeSelfieProcess: StageType) {

    private fun deleteVideo(videoPath: String) {
        deleteFile(videoPath)
    }

    /**
     * The video's bytes, or null when the file can't be read; that failure goes to the callback.
     */
    private fun readVideo(videoPath: String, callback: (OnboardingClient.Result) -> Unit): ByteArray? {
        val bytes = readFileBytes(videoPath)
        if (bytes == null) callback(OnboardingClient.Result.Failure(OnboardingError.UnknownError()))
        return bytes
    }

    private fun retryUpload(
        videoPath: String, rangeIndex: Int, rangeStart: Int, rangeEnd: Int, callback: (OnboardingClient.Result) -> Unit
    ){
        when(typeSelfieProcess){
            // Each branch reads the file again. If that read fails, readVideo has already reported
            // UnknownError to the callback and the retry is abandoned.
            StageType.ADD_SELFIE -> onboardingClient.uploadVideo(readVideo(videoPath, callback) ?: return){
                callback(it)
            }
            StageType.AUTHENTICATE -> onboardingClient.uploadVideoStream(readVideo(videoPath, callback) ?: return){
                callback(it)
            }
            StageType.ADD_SELFIE_WITH_DOC_CHALLENGE -> onboardingClient.uploadVideoRange(readVideo(videoPath, callback) ?: return, rangeIndex, rangeStart, rangeEnd) {
                callback(it)
            }
        }
    }

    private fun processResponse(
        result: OnboardingClient.Result,videoPath: String, rangeIndex: Int, rangeStart: Int, rangeEnd: Int, callback: (OnboardingClient.Result) -> Unit
    ){
        // Success and the already-exists, insufficient-faces and selfie-limit errors are final and
        // are passed on unchanged; any other failure triggers exactly one retry.
        if (result is OnboardingClient.Result.Success
            || (result as OnboardingClient.Result.Failure).error is OnboardingError.DataAlreadyExistsError
            || result.error is OnboardingError.InsufficientFacesError
            || result.error is OnboardingError.SelfieLimitReachedError){
            callback(result)
        }else{
            retryUpload(videoPath, rangeIndex, rangeStart, rangeEnd, callback)
        }
        // By this point the retry's readVideo call has already read the bytes, so the retry
        // uploads from memory rather than from the deleted file.
        deleteVideo(videoPath)
    }

    fun uploadVideo(
        videoPath: String,
        rangeIndex: Int = -1,
        rangeStart: Int = -1,
        rangeEnd: Int = -1,
        callback: (OnboardingClient.Result) -> Unit
    ) {

        when(typeSelfieProcess){
            // If the file can't be read, the callback has already received a failure and no upload
            // is made.
            StageType.ADD_SELFIE -> onboardingClient.uploadVideo(readVideo(videoPath, callback) ?: return){
                processResponse(it, videoPath, rangeIndex, rangeStart, rangeEnd, callback)
            }
            StageType.AUTHENTICATE -> onboardingClient.uploadVideoStream(readVideo(videoPath, callback) ?: return){
                processResponse(it, videoPath, rangeIndex, rangeStart, rangeEnd, callback)
            }
            StageType.ADD_SELFIE_WITH_DOC_CHALLENGE -> onboardingClient.uploadVideoRange(readVideo(videoPath, callback) ?: return, rangeIndex, rangeStart, rangeEnd) {
                processResponse(it, videoPath, rangeIndex, rangeStart, rangeEnd, callback)
            }
        }

    }

}
