/*
 * Outcome categories that CaptureQualityTracker picks from recorded failure counts.
 */
package com.lordabex.onboarding.analysis

enum class CaptureFeedback {
    TIMEOUT,
    MISSING_MRZ,
    POOR_QUALITY,
    TEMPLATE_UNMATCHED,
    WRONG_DOC,
    WRONG_DOC_MISSING_FACE,
    WRONG_SIDE
}
