/*
 * Builds the DocumentDetector chosen by the enum given at construction, passing the config and
 * context to the face-and-text and MLKit detectors.
 */
package com.lordabex.onboarding.documentdetector.impl

import android.content.Context
import com.lordabex.onboarding.documentdetector.api.DocumentDetector
import com.lordabex.onboarding.documentdetector.api.DocumentDetectorConfig

class DetectorFactory (private var implementation: DetectorImplementation) {
    enum class DetectorImplementation {
        FaceTextDocumentDetectorService, MLKitDocumentDetectorService, FakeDocumentDetectorService
    }

    fun createDetector(documentDetectorConfig: DocumentDetectorConfig, context: Context) : DocumentDetector {
        return when(implementation) {
            DetectorImplementation.FaceTextDocumentDetectorService -> FaceTextDocumentDetector(documentDetectorConfig, context)
            DetectorImplementation.MLKitDocumentDetectorService -> MLKitDocumentDetector(documentDetectorConfig, context)
            // The fake detector takes neither argument and fails on every call.
            DetectorImplementation.FakeDocumentDetectorService -> FakeDocumentDetector()
        }
    }
}
