/*
 * Card that shows one country row, inflating a layout with a flag slot when withFlag is true or a
 * plain one otherwise. The constructor caches the title, flag and background views from whichever
 * layout it inflated. configure fills in the text and font, and backgroundColor tints the inner
 * background view rather than the card itself.
 */
package com.lordabex.onboarding.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lordabex.onboarding.R
import com.lordabex.onboarding.utils.FontType
import com.lordabex.onboarding.utils.FontUtil

class CountryListItem : CardView {

    var withFlag: Boolean = false
    var title: TextView? = null
    var icon: TextView? = null
    var background: View? = null

    constructor(context: Context, withFlag: Boolean) : super(context) {
        this.withFlag = withFlag
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        val view = if (this.withFlag) {
            inflater.inflate(R.layout.country_list_item, this)
        } else {
            inflater.inflate(R.layout.country_item, this)
        }

        title = view.findViewById(R.id.countryTittle)
        icon = view.findViewById(R.id.countryFlag)
        background = view.findViewById(R.id.countryListItemBackground)
    }

    fun configure(translatedCountry: String, flagEmoji: String? = null) {
        title?.text = translatedCountry
        // Passing no flag sets the icon text to null, which clears any flag from an earlier
        // configure.
        icon?.text = flagEmoji
        // Throws if the inflated layout had no countryTittle view, because title is then null.
        FontUtil.setFontAppearance(title!!, FontType.REGULAR)
    }

    fun backgroundColor(color: Int) {
        background?.setBackgroundColor(color)
    }
}
