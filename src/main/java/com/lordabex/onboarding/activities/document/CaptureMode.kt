/*
 * Two capture modes, AUTO and MANUAL; no behaviour is attached here.
 */
package com.lordabex.onboarding.activities.document

enum class CaptureMode {
    AUTO,
    MANUAL
}
