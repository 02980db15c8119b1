/*
 * A card that shows a country name with an optional subtitle, inflated from one of two layouts
 * depending on whether a flag is shown. The title, icon and background views are looked up once at
 * construction. Setting the country writes both texts and applies the regular font to the title.
 */
package com.lordabex.onboarding.stage.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.ViewIds
import com.lordabex.onboarding.analysis.FontType
import com.lordabex.onboarding.analysis.TextFontHelper

internal class CountryCard(context: Context, var withFlag: Boolean): CardView(context) {
    private var title: TextView? = null
    private var icon: TextView? = null
    private var  background: View? = null

    init {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflates straight into this card. The withFlag value picks the layout, and both layouts
        // must contain the country title, icon and background ids.
        val view = inflater.inflate(if (withFlag) LayoutIds.countryCardWithFlag else LayoutIds.countryCard, this)

        this.title = view.findViewById<TextView>(ViewIds.countryTitle)
        this.icon = view.findViewById<TextView>(ViewIds.countryIcon)
        this.background = view.findViewById<View>(ViewIds.countryBackground)
    }

    fun setBackgroundViewColor(color: Int) {

        // Paints only the view held in the background field. If no view with that id was found,
        // nothing happens.
        background?.setBackgroundColor(color)
    }

    fun getTitle(): TextView? {
        return title
    }

    fun setTitle(newTitle: TextView?) {
        title = newTitle
    }

    fun getIcon(): TextView? {
        return icon
    }

    fun setIcon(newIcon: TextView?) {
        icon = newIcon
    }

    fun getBackgroundView(): View? {
        return background
    }

    /**
     * Takes a View, so it is a separate overload from View.setBackground(Drawable). It only
     * replaces the reference that setBackgroundViewColor paints.
     */
    fun setBackground(newBackground: View?) {
        background = newBackground
    }

    fun setCountry(translatedCountry: String, subtitle: String? = null) {

        title?.text = translatedCountry
        // The subtitle goes into the icon view; a null subtitle clears that text.
        icon?.text = subtitle

        // Throws if the title reference is null, for example after setTitle(null).
        TextFontHelper.applyFont(title!!, FontType.REGULAR)
    }

}
