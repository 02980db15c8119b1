package com.lordabex.onboarding.di

/**
 * Capture stages; frames are processed only in the first two.
 */
internal enum class SelfieWithChallengeCaptureState {
    DETECTING_FACE, // selfie
    DETECTING_DOCUMENT, // selfie + doc crop
    PAUSE //Finish or error
}
