/*
 * Carries one frame's document verdict and its top-label confidence.
 */
package com.lordabex.onboarding.mlkit.documentdetection

import com.lordabex.onboarding.mlkit.MlKitProcessorResult

internal class DocumentResult(
    val prediction: DocumentDetectorPrediction, val probability: Float
) : MlKitProcessorResult
