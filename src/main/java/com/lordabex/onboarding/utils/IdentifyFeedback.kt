/*
 * Outcomes returned by IdentifyFeedbackManager.feedbackToShow(); NOT_FEEDBACK means nothing is
 * shown.
 */
package com.lordabex.onboarding.utils

internal enum class IdentifyFeedback {
    TIMEOUT,
    TIMEOUT_WITH_MANUAL,
    CONNECTION_ERROR,
    SERVER_ERROR,
    UNIDENTIFIED_DOCUMENT,
    UNIDENTIFIED_DOCUMENT_WITH_MANUAL,
    UNACCEPTED_DOCUMENT,
    UNACCEPTED_DOCUMENT_WITH_MANUAL,
    NOT_FEEDBACK
}
