/*
 * Enumerates onboarding screens, each paired with a string identifier.
 */
package com.lordabex.onboarding.di

/**
 * Each string equals the constant's name in lower case, for example STEP_SELECTOR maps to
 * "step_selector".
 */
enum class OnboardingScreen(val string: String) {
    STEP_SELECTOR("step_selector"),
    DOC_COUNTRY_SELECTOR("doc_country_selector"),
    DOC_SIDE_SELECTOR("doc_side_selector"),
    SELFIE_CAPTURE("selfie_capture"),
    SELFIE_CHALLENGE_CAPTURE("selfie_challenge_capture"),
    OTD_CAMERA_CAPTURE("otd_camera_capture"),
    OTD_FILE_CAPTURE("otd_file_capture"),
    OTD_PREVIEW("otd_preview"),
    DOC_CAPTURE("doc_capture"),
    DOC_CAPTURE_NFC("doc_capture_nfc"),
    DOC_RECOGNITION_SELECTOR("doc_recognition_selector"),
    DOC_RECOGNITION_CAPTURE("doc_recognition_capture")
}
