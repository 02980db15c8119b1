/*
 * Two guide orientations, each paired with a fixed string value.
 */
package com.lordabex.onboarding.ux

enum class GuidesOrientation(val string: String) {
    HORIZONTAL("to_landscape"),
    VERTICAL("to_portrait")
}
