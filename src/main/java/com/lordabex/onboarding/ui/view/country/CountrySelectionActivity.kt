/*
 * Shows a searchable list of country names passed in by the launching intent and returns the
 * chosen country's code as the activity result. onCreate reads the names and a name-to-code map
 * from the intent and hands both to CountryViewAdapter. It then wires the search view so each text
 * change refilters the list. When a row is tapped, the adapter calls finishWithCountry, which sets
 * RESULT_OK with the code under "issuingCountry" and closes the screen.
 */
package com.lordabex.onboarding.ui.view.country

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.SearchView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordabex.onboarding.R

import me.xdrop.fuzzywuzzy.FuzzySearch

internal class CountrySelectionActivity : AppCompatActivity() {

    /**
     * Full, unfiltered list; filtering always starts from it, so clearing the query brings every
     * country back.
     */
    private var countries = ArrayList<String>()
    /**
     * The adapter looks rows up here by name, so every name in countries needs an entry.
     */
    private var countryToCodeMap = HashMap<String, String>()
    private lateinit var recyclerViewCountries: RecyclerView
    private lateinit var countryViewAdapter: CountryViewAdapter
    private lateinit var viewManagerCountries: LinearLayoutManager
    private lateinit var countrySearchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_selection)
        viewManagerCountries = LinearLayoutManager(this)

        // Both extras are required; a missing one throws here through the non-null assertion.
        countries = intent.getStringArrayListExtra("availableTranslatedCountries")!!
        @Suppress("UNCHECKED_CAST")
        countryToCodeMap =
            intent.getSerializableExtra("availableTranslatedCorrespondences")!! as HashMap<String, String>

        setupRecyclerView()

        countrySearchView = findViewById(R.id.country_search_view)
        countrySearchView.queryHint = getString(android.R.string.search_go)

        // Filtering runs on every text change rather than on submit; returning false leaves the
        // SearchView's default handling in place.
        countrySearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filterCountries(newText.toString())
                return false
            }
        })
    }

    /**
     * Closes without setResult, so the caller receives the default canceled result.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * FuzzySearch.extractSorted scores every name against the query and keeps only those scoring
     * at least 70 on its 0 to 100 scale, best match first.
     */
    private fun filterCountries(countryName: String) {
        val filteredCountries = if (countryName.isBlank()) {
            countries
        } else {
            val citiesFound = ArrayList<String>()
            FuzzySearch.extractSorted(
                countryName,
                countries,
                70
            )
                .forEach {
                    citiesFound.add(
                        it.string
                    )
                }
            citiesFound
        }
        countryViewAdapter.updateCountries(filteredCountries)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        // The adapter casts this context back to CountrySelectionActivity to finish with a result,
        // so it must be given this activity.
        countryViewAdapter = CountryViewAdapter(this, countries, countryToCodeMap)
        recyclerViewCountries = findViewById<RecyclerView>(R.id.country_recycler_view).apply {
            setHasFixedSize(false)
            layoutManager = viewManagerCountries
            adapter = countryViewAdapter
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    LinearLayoutManager.VERTICAL
                )
            )
        }
        countryViewAdapter.notifyDataSetChanged()
    }

    /**
     * The adapter passes the code it looked up in countryToCodeMap, not the display name.
     */
    fun finishWithCountry(countrySelected: String) {
        hideKeyboard()
        setResult(Activity.RESULT_OK, Intent().putExtra("issuingCountry", countrySelected))
        finish()
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard only while an input method is taking text, using the focused view's
        // window token.
        if (imm.isAcceptingText) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }
}
