/*
 * Applies a text appearance to a TextView, chosen from the requested FontType and the shared
 * fontVariant. A fontVariant of 1 or any unlisted value gives the default appearance for both bold
 * and regular, while 0 and 2 pick the first or second bold or regular style.
 */
package com.lordabex.onboarding.analysis

import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.lordabex.onboarding.DimenIds

class TextFontHelper {
    internal companion object{

        /**
         * Lives in the companion, so a change affects every later applyFont call.
         */
        var fontVariant = 1

        fun applyFont(textView: TextView, typeFont: FontType) {
            val style = when(typeFont){
                FontType.BOLD -> {
                    when(fontVariant){
                        0 -> DimenIds.text_appearance_bold_first
                        1 -> DimenIds.text_appearance_default
                        2 -> DimenIds.text_appearance_bold_second
                        else -> DimenIds.text_appearance_default
                    }
                }

                FontType.REGULAR -> {
                    when(fontVariant){
                        0 -> DimenIds.text_appearance_regular_first
                        1 -> DimenIds.text_appearance_default
                        2 -> DimenIds.text_appearance_regular_second
                        else -> DimenIds.text_appearance_default
                    }
                }
            }

            TextViewCompat.setTextAppearance(textView, style)
        }
    }
}
