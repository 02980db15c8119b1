package com.lordabex.onboarding.document2

/**
 * NOT_SURE means the labeler returned no label.
 */
internal enum class DetectionCategory {
    DOCUMENT,
    BACKGROUND,
    NOT_SURE
}
