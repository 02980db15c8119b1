/*
 * Takes raw image bytes and reports the outcome asynchronously through a callback, as a Result
 * holding either a DocumentDetectorResult or an Error.
 */
package com.lordabex.onboarding.services.documentdetector.domain

internal interface DocumentDetectorService {
    fun process(
            image: ByteArray,
            callback: (Result<DocumentDetectorResult, Error>) -> Unit
    )
}
