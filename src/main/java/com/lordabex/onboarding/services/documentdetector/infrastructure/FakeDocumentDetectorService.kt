/*
 * Implements the detector service by ignoring the image and reporting, synchronously on every
 * process call, a Failure whose DocumentDetectorError carries the message "error"; no detection is
 * attempted.
 */
package com.lordabex.onboarding.services.documentdetector.infrastructure

import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorError
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorResult
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorService
import com.lordabex.onboarding.services.documentdetector.domain.Failure

class FakeDocumentDetectorService : DocumentDetectorService {

    override fun process(
            image: ByteArray,
            callback: (
                    com.lordabex.onboarding.services.documentdetector.domain.Result<DocumentDetectorResult, out Error>
            ) -> Unit
    ) {
        callback.invoke(Failure(DocumentDetectorError("error")))
    }
}
