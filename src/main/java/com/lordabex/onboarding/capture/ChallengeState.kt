/*
 * Stage of the selfie challenge; images arriving during PAUSE are ignored.
 */
package com.lordabex.onboarding.capture

enum class ChallengeState {
    DETECTING_FACE,
    DETECTING_DOCUMENT,
    PAUSE
}
