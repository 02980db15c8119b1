/*
 * Lists country names in a RecyclerView and reports the one the user taps. Each name becomes a
 * code through countryToCodeMap, so every listed name must be a key there or the lookup throws. A
 * tap publishes DocCountrySelected, hands the code to the hosting CountrySelectionActivity,
 * records the position and rebinds every row. Rebinding the recorded row publishes DocTypeSelected
 * and shades that row light grey.
 */
package com.lordabex.onboarding.ui.view.country

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.R
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocCountrySelected
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocTypeSelected
import com.lordabex.onboarding.ui.components.CountryListItem

internal class CountrySelectionAdapter(
    private val context: Context,
    private var listCountries: ArrayList<String>,
    private var countryToCodeMap: HashMap<String, String>
) : RecyclerView.Adapter<CountrySelectionAdapter.CountryViewHolder>() {
    /**
     * Adapter position of the last tapped row; -1 means no row is selected, so no row is
     * highlighted.
     */
    var mSelectedItem = -1
    private var publisher: IEventPublisher? = EventPublisher.getInstance()
    // region class: CountryViewHolder
    class CountryViewHolder(itemView: CountryListItem) : RecyclerView.ViewHolder(
        itemView
    ) {
        val countryListItem: CountryListItem = itemView
    }
    // endregion

    override fun onCreateViewHolder(viewGroup: ViewGroup, index: Int): CountryViewHolder {
        val countryListItem = CountryListItem(context, false)
        countryListItem.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        return CountryViewHolder(countryListItem)
    }

    override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
        val country = listCountries[position]

        // Configurar los datos de la fila de la lista
        holder.countryListItem.configure(country)

        if (mSelectedItem != position) {
            holder.countryListItem.backgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.countrySelectionViewBackgroundColor
                )
            )
        } else {
            // Runs on every bind of the selected row, so each rebind, including the one a tap
            // triggers, publishes this event again.
            publisher?.publish(DocTypeSelected(countryToCodeMap[country]!!))
            holder.countryListItem.backgroundColor(Color.LTGRAY)
        }
        // Marks the holder as not recyclable, so RecyclerView will not hand it to another position
        // while this flag is set.
        holder.setIsRecyclable(false)

        // Fijar el onClick del botón
        holder.countryListItem.setOnClickListener {
            holder.countryListItem.backgroundColor(Color.GRAY)
            // Reads the holder's position at click time rather than the bound position, so the
            // lookup follows the row if the list has changed since binding.
            val country = listCountries[holder.adapterPosition]
            val code = countryToCodeMap[country]!!

            publisher?.publish(DocCountrySelected(code))
            (context as CountrySelectionActivity).finishWithCountry(code)

            mSelectedItem = holder.adapterPosition
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return listCountries.size
    }

    // region Other methods

    fun filterList(filteredList: java.util.ArrayList<String>) {
        // Swaps in the filtered names and redraws every row; mSelectedItem keeps its old index.
        listCountries = filteredList
        notifyDataSetChanged()
    }
    // endregion
}
