/*
 * Permission kinds, each paired with its lowercase string form.
 */
package com.lordabex.onboarding.events

enum class PermissionType(val string: String) {
    CAMERA("camera"), NFC("nfc"),
}
