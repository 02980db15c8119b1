/*
 * Three outcomes the document detector reports for one frame, one of them undecided.
 */
package com.lordabex.onboarding.mlkit.documentdetection

internal enum class DocumentDetectorPrediction {
    DOCUMENT,
    BACKGROUND,
    NOT_SURE
}
