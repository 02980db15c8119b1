package com.lordabex.onboarding.activities.document

/**
 * Whether a document side is captured automatically or manually.
 */
internal enum class CaptureMode {
    AUTO,
    MANUAL
}
