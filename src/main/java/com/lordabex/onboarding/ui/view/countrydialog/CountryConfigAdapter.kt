/*
 * Shows country names as rows with a flag emoji and lets the user pick one. Each bind looks the
 * name up in countryToCodeMap, turns the code into a flag and colours the row by whether it is
 * mSelectedItem. A click forwards the code to the hosting CountryConfigDialog, moves mSelectedItem
 * and rebinds every row. filterList swaps in a new name list and carries the selection across.
 */
package com.lordabex.onboarding.ui.view.countrydialog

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
import com.lordabex.onboarding.ui.components.CountryListItem
import com.lordabex.onboarding.utils.InternationalizationUtils

internal class CountryConfigAdapter(
  private val context: Context,
  private var listCountries: ArrayList<String>,
  private var countryToCodeMap: HashMap<String, String>
) : RecyclerView.Adapter<CountryConfigAdapter.CountryViewHolder>() {

  /**
   * Adapter position of the selected country, or -1 for none. filterList moves it to the selected
   * country's position in the new list, or to -1 when that country is not in it.
   */
  var mSelectedItem = -1
  /**
   * Set once in init from the EventPublisher singleton; the nullable type is why publish is called
   * through ?.
   */
  private var publisher: IEventPublisher? = null

  init {
    publisher = EventPublisher.getInstance()
  }

  class CountryViewHolder(val countryListItem: CountryListItem) : RecyclerView.ViewHolder(countryListItem)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
    val countryListItem = CountryListItem(context, true).apply {
      layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }
    return CountryViewHolder(countryListItem)
  }

  override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
    val country = listCountries[position]
    // Every name in the list must have an entry in countryToCodeMap, or the !! throws.
    val countryCode = countryToCodeMap[listCountries[position]]!!
    val flag = InternationalizationUtils.toFlagEmoji(countryCode)
    holder.countryListItem.configure(country, flag)

    if (mSelectedItem != position)
      holder.countryListItem.backgroundColor(ContextCompat.getColor(context, R.color.countrySelectionViewBackgroundColor))
    else {
      // Runs on each bind of the selected row, so every full refresh publishes the event again.
      publisher?.publish(DocCountrySelected(countryCode))
      holder.countryListItem.backgroundColor(Color.LTGRAY)
    }

    holder.setIsRecyclable(false)
    holder.countryListItem.setOnClickListener {
      holder.countryListItem.backgroundColor(Color.GRAY)
      // Reads the holder's position at click time rather than the bound one; the context must be a
      // CountryConfigDialog for the cast below to succeed.
      val onCountryCode = countryToCodeMap[listCountries[holder.adapterPosition]]!!
      (context as CountryConfigDialog).onCountrySelected(onCountryCode)
      mSelectedItem = holder.adapterPosition
      // Rebinds all rows, so the old selection's highlight is cleared and the new one is drawn
      // light gray.
      notifyDataSetChanged()
    }
  }

  override fun getItemCount(): Int {
    return listCountries.size
  }

  fun filterList(filteredList: ArrayList<String>) {
    // Example: with [A, B, C] and C selected at 2, filtering to [C] gives 0, filtering to [A]
    // gives -1, and -1 stays -1.
    val selectedCountry = listCountries.getOrNull(mSelectedItem)
    listCountries = filteredList
    mSelectedItem = selectedCountry?.let { listCountries.indexOf(it) } ?: -1
    notifyDataSetChanged()
  }

}
