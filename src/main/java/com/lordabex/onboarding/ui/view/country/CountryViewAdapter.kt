/*
 * Binds country names to CountryCard rows and turns a tap into a selection for
 * CountrySelectionActivity. Each bind sets the card's name and background colour. The row at
 * selectedPosition is drawn light gray and publishes a DocTypeSelected event with its code. A tap
 * maps the name to its code, publishes DocCountrySelected, asks the activity to finish with that
 * code, and then redraws every row.
 */
package com.lordabex.onboarding.ui.view.country

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lordabex.onboarding.R
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocCountrySelected
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocTypeSelected
import com.lordabex.onboarding.stage.card.CountryCard

internal class CountryViewAdapter(
    private val context: Context,
    private var listCountries: ArrayList<String>,
    private var countryToCodeMap: HashMap<String, String>
) : RecyclerView.Adapter<CountryViewAdapter.CountryViewHolder>() {

    /**
     * Index into the current listCountries of the last tapped row; NO_POSITION means no row is
     * highlighted.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION
    /**
     * If the registry yields null, every publish is skipped through the safe calls.
     */
    private var listener: EventPublisher?

    init {
        listener = EventPublisherRegistry.instance
    }

    /**
     * Replaces the list reference and redraws all rows; selectedPosition is not reset, so it then
     * indexes the new list.
     */
    fun updateCountries(filteredList: ArrayList<String>) {
        listCountries = filteredList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val countryName = listCountries[position]
        holder.countryListItem.setCountry(countryName)

        (if (selectedPosition != position) {
            holder.countryListItem.setBackgroundViewColor(
                ContextCompat.getColor(
                    context,
                    R.color.country_item_background
                )
            )
        } else {
            // A name missing from the map throws here.
            val isoCode = countryToCodeMap[countryName]!!
            listener?.publish(DocTypeSelected(isoCode))
            holder.countryListItem.setBackgroundViewColor(Color.LTGRAY)
        })

        // Holders marked like this are not reused by RecyclerView for other positions.
        holder.setIsRecyclable(false)
        holder.countryListItem.setOnClickListener { v: View? ->
            onItemClick(
                holder,
                v
            )
        }
    }

    private fun onItemClick(holder: CountryViewHolder, v: View?) {
        holder.countryListItem.setBackgroundViewColor(Color.GRAY)
        // adapterPosition is read at tap time, so it reflects the current list even after
        // filtering.
        val countryName = listCountries[holder.adapterPosition]
        val isoCode = countryToCodeMap[countryName]!!
        // The context must be a CountrySelectionActivity, or the cast on the next line throws.
        listener?.publish(DocCountrySelected(isoCode))
        (context as CountrySelectionActivity).finishWithCountry(isoCode)
        selectedPosition = holder.adapterPosition
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
        // Cards are built in code rather than inflated; each fills the parent's width and wraps
        // its content height.
        val card = CountryCard(context, false)
        card.layoutParams =
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        return CountryViewHolder(card)
    }

    override fun getItemCount(): Int {
        return listCountries.size
    }

    class CountryViewHolder(val countryListItem: CountryCard) : RecyclerView.ViewHolder(
        countryListItem
    )
}
