/*
 * Three verdicts a detection can give: document, background, or no confident label.
 */
package com.lordabex.onboarding.document2

enum class DetectionCategory {
    DOCUMENT,
    BACKGROUND,
    NOT_SURE
}
