/*
 * Shows country names in a RecyclerView as CountryCard rows, each with a flag looked up through
 * its code in countryCodes. One position is tracked as selected. Tapping a row tells the hosting
 * CountryConfigDialog, stores the new position and rebinds every row. Binding then paints the
 * chosen row light gray and the others with the unselected color.
 */
package com.lordabex.onboarding.ui.view.countrydialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.ColorResources
import com.lordabex.onboarding.analysis.LocalizationStore
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocCountrySelected
import com.lordabex.onboarding.stage.card.CountryCard

internal class CountryListAdapter (
    private val context: Context,
    private var countries: ArrayList<String>,
    private var countryCodes: HashMap<String, String>): RecyclerView.Adapter<CountryListAdapter.CountryViewHolder>() {

    /**
     * Index into the current countries list, with NO_POSITION when nothing is chosen; getOrNull
     * turns that into null in setCountries.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private var selectionListener: EventPublisher? = null

    init {
        selectionListener = EventPublisherRegistry.instance
    }

    class CountryViewHolder(val countryItem: CountryCard): RecyclerView.ViewHolder(countryItem)

    /**
     * Replacing the list moves selectedPosition to the selected country's index in the new list,
     * or clears it when that country is not in the new list.
     */
    fun setCountries(filteredList: ArrayList<String>) {
        val selectedCountry = countries.getOrNull(selectedPosition)
        countries = filteredList
        selectedPosition = selectedCountry?.let { countries.indexOf(it) } ?: RecyclerView.NO_POSITION
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        // Every name in countries needs a key in countryCodes, or the !! throws here and again on
        // click.
        val countryCode = countryCodes[countries[position]]!!
        holder.countryItem.setCountry(countries[position], LocalizationStore.getCountryFlag(countryCode))
        val bg: Int = if (selectedPosition == position) {
            // The selected country is published each time its row is bound
            selectionListener?.publish(DocCountrySelected(countryCode))
            Color.LTGRAY
        } else {
            ContextCompat.getColor(context, ColorResources.countryUnselected)
        }
        holder.countryItem.setBackgroundViewColor(bg)
        // Non-recyclable holders are not reused for other positions, so each row keeps its own
        // holder and listener.
        holder.setIsRecyclable(false)
        holder.countryItem.setOnClickListener { view -> onItemClick(holder, view) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        val itemView = CountryCard(context, true)
        itemView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return CountryViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return countries.size
    }

    private fun onItemClick(holder: CountryViewHolder, view: View){
        // Darker gray is immediate tap feedback; the full rebind below replaces it with LTGRAY for
        // the selected row.
        holder.countryItem.setBackgroundViewColor(Color.GRAY)
        val countryCode = countryCodes[countries[holder.adapterPosition]]!!
        (context as CountryConfigDialog).onCountrySelected(countryCode)
        selectedPosition = holder.adapterPosition
        notifyDataSetChanged()
    }
}
