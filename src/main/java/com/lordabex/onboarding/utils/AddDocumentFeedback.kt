/*
 * Feedback categories that getMessageToShow turns into an alert title and description.
 */
package com.lordabex.onboarding.utils

enum class AddDocumentFeedback {
    TIMEOUT,
    MISSING_MRZ,
    POOR_QUALITY,
    TEMPLATE_UNMATCHED,
    WRONG_DOC,
    WRONG_DOC_MISSING_FACE,
    WRONG_SIDE
}
