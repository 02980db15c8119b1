/*
 * Stateless helpers for the capture screens: one reads a number stored as a string theme
 * attribute, and the other rebuilds an ARGB colour with a new alpha and the same red, green and
 * blue.
 */
package com.lordabex.onboarding.analysis

import android.content.Context
import android.graphics.Color
import com.lordabex.onboarding.AttrIds
import com.lordabex.onboarding.DimenIds

/**
 * View helpers shared by the capture screens.
 */
internal object ViewUtils {

    /**
     * The font variant set in the onboarding font theme (a string attribute parsed as a number);
     * 0 when it is missing or not a number.
     */
    fun getFontVariant(context: Context): Int {
        var fontVariant = 0
        try {
            val typed = context.obtainStyledAttributes(DimenIds.onboarding_font_theme, intArrayOf(AttrIds.attrFirst))
            // getString gives null for a missing attribute, which leaves 0; "3" gives 3, and a
            // non-number makes toInt throw, which the empty catch below swallows.
            typed.getString(0)?.let { fontVariant = it.toInt() }
            typed.recycle()
        } catch (e: Exception) {
        }
        return fontVariant
    }

    /** The colour with its alpha replaced (0..255). */
    fun withAlpha(color: Int, alpha: Int): Int =
        Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
}
