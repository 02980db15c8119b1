/*
 * Turns a flash on/off flag into the word "enable" or "disable".
 */
package com.lordabex.onboarding.utils

class FlashStatus {
    companion object {
        fun verboseStatus(status: Boolean): String = when (status) {
            true -> "enable"
            false -> "disable"
        }
    }
}
