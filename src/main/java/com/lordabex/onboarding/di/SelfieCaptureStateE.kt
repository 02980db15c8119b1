/*
 * Frame-routing modes; in PAUSE the orchestrator ignores incoming camera frames.
 */
package com.lordabex.onboarding.di

enum class SelfieCaptureStateE {
    PAUSE, DETECTING_FACE, BUILDING_CODEC_VIDEO, LAST_FACE_DETECTION
}
