/*
 * Enumerates the three poweredByStyle values a DocumentViewConfig can carry, VISIBLE being its
 * default.
 */
package com.lordabex.onboarding.ui.view.document

internal enum class PoweredByStyle {
    WHITE_LABEL, VISIBLE, TEST_WARNING
}
