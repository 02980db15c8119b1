/*
 * Enum of capture methods, each with a lowercase text label.
 */
package com.lordabex.onboarding.analytics

enum class CaptureMethod(val label: String) {
    CAMERA("camera"),
    NFC("nfc")
}
