/*
 * Selects the bold or regular text appearance in TextFontHelper.applyFont.
 */
package com.lordabex.onboarding.analysis

enum class FontType {
    BOLD, REGULAR
}
