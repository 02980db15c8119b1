/*
 * Selects between the bold and regular text styles that FontUtil applies.
 */
package com.lordabex.onboarding.utils

enum class FontType {
    BOLD, REGULAR
}
