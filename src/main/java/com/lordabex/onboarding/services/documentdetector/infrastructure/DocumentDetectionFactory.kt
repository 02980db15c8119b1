/*
 * Chooses which document detector service to build: every create call constructs a new service of
 * the kind held in implementation, passing the config and context to the face/text and ML Kit
 * detectors, while the fake one receives neither.
 */
package com.lordabex.onboarding.services.documentdetector.infrastructure

import android.content.Context
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectionFactoryProtocol
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorConfig
import com.lordabex.onboarding.services.documentdetector.domain.DocumentDetectorService

/**
 * implementation is mutable and is read on each create call, so changing it affects only services
 * created afterwards; it defaults to the ML Kit detector.
 */
internal class DocumentDetectionFactory(
        var implementation: DocumentDetectorImplementation =
                DocumentDetectorImplementation.MLKitDocumentDetectorService
) :
        DocumentDetectionFactoryProtocol {

    override fun create(
            documentDetectorConfig: DocumentDetectorConfig,
            context: Context
    ): DocumentDetectorService {
        // Because when is used here as an expression over the enum, adding an enum entry will not
        // compile until a branch for it is added.
        return when (implementation) {
            DocumentDetectorImplementation.FaceTextDocumentDetectorService ->
                    FaceTextDocumentDetectorService(documentDetectorConfig = documentDetectorConfig, context = context)
            DocumentDetectorImplementation.MLKitDocumentDetectorService ->
                    MLKitDocumentDetectorService(documentDetectorConfig = documentDetectorConfig, context = context)
            DocumentDetectorImplementation.FakeDocumentDetectorService ->
                    FakeDocumentDetectorService()
        }
    }

    enum class DocumentDetectorImplementation {
        FaceTextDocumentDetectorService,
        MLKitDocumentDetectorService,
        FakeDocumentDetectorService
    }
}
