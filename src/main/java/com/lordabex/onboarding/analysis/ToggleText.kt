/*
 * Maps a boolean to the word "enable" or "disable".
 */
package com.lordabex.onboarding.analysis

class ToggleText{

    internal companion object{
        fun toStateWord(enabled: Boolean): String {
            return if (enabled) "enable" else "disable"
        }
    }
}
