/*
 * Builds a DocumentDetectorService from a per-detection config and an Android Context.
 */
package com.lordabex.onboarding.services.documentdetector.domain

import android.content.Context

internal interface DocumentDetectionFactoryProtocol {
    fun create(evaluateDocumentConfig: DocumentDetectorConfig, context: Context): DocumentDetectorService
}
