/*
 * Outcomes that nextFeedback can report; the _WITH_MANUAL variants follow the second retry.
 */
package com.lordabex.onboarding.analysis

enum class FeedbackReason {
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
