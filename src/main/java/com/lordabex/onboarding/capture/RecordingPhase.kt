/*
 * Phases that decide what each camera preview frame is used for.
 */
package com.lordabex.onboarding.capture

enum class RecordingPhase {
    PAUSE,
    DETECTING_FACE,
    BUILDING_CODEC_VIDEO,
    LAST_FACE_DETECTION
}
