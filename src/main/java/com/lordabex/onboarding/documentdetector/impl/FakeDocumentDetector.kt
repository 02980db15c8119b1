/*
 * Ignores the image and immediately calls the callback with a Failure wrapping a DetectorError, on
 * the calling thread, so every detect call fails.
 */
package com.lordabex.onboarding.documentdetector.impl

import com.lordabex.onboarding.documentdetector.api.DetectionResult
import com.lordabex.onboarding.documentdetector.api.DetectorError
import com.lordabex.onboarding.documentdetector.api.DocumentDetector
import com.lordabex.onboarding.documentdetector.api.Failure
import com.lordabex.onboarding.documentdetector.api.Result

class FakeDocumentDetector: DocumentDetector {

    override fun detect(image: ByteArray, callback: (result: Result<DetectionResult, Error>) -> Unit) {
        callback(Failure(DetectorError("error")))
    }
}
