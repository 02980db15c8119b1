/*
 * Applies a text appearance style to a TextView, chosen by the requested FontType and by the
 * shared fontTheme setting.
 */
package com.lordabex.onboarding.utils

import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.lordabex.onboarding.R

class FontUtil {
    companion object {

        /**
         * Shared by every caller through the companion object; 0, 1 and 2 select the corporative,
         * classic and modern style sets, and any other value is treated like 1.
         */
        var fontTheme: Int = 1

        /**
         * Restyles the view once per call; changing fontTheme later does not update views already
         * styled.
         */
        fun setFontAppearance(textView : TextView, typeFont: FontType) {
            when (typeFont) {
                FontType.BOLD -> {
                    when (fontTheme) {
                        0 -> TextViewCompat.setTextAppearance(textView, R.style.onboardingCorporativeFontBold)
                        1 -> TextViewCompat.setTextAppearance(textView, R.style.onboardingClassicFontBold)
                        2 -> TextViewCompat.setTextAppearance(textView, R.style.onboardingModernFontBold)
                        else -> TextViewCompat.setTextAppearance(textView, R.style.onboardingClassicFontBold)
                    }
                }
                FontType.REGULAR -> {
                    when (fontTheme) {
                        0 -> TextViewCompat.setTextAppearance(textView, R.style.onboardingCorporativeFontRegular)
                        1 -> TextViewCompat.setTextAppearance(textView, R.style.onboardingClassicFontBold)
                        2 -> TextViewCompat.setTextAppearance(textView, R.style.onboardingModernFontRegular)
                        else -> TextViewCompat.setTextAppearance(textView, R.style.onboardingClassicFontBold)
                    }
                }
            }

        }
    }
}
