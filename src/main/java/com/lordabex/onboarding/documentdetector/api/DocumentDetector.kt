/*
 * Analyzes one image and reports its outcome, success or failure, through the callback.
 */
package com.lordabex.onboarding.documentdetector.api

interface DocumentDetector {

    fun detect(image: ByteArray, callback: (result: Result<DetectionResult, Error>) -> Unit)
}
