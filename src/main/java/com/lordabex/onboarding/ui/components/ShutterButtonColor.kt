/*
 * Picks which drawable ShutterButton uses as its background.
 */
package com.lordabex.onboarding.ui.components

enum class ShutterButtonColor {
    GREY,
    WHITE,
}
