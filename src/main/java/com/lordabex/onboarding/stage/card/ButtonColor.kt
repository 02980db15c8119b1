/*
 * Chooses which background drawable FloatingButton uses: grey or white.
 */
package com.lordabex.onboarding.stage.card

internal enum class ButtonColor {
    GREY,
    WHITE,
}
