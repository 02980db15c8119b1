/*
 * Shows a picker for the country that issued a document of the type named in the launching intent,
 * and returns the chosen country to the caller. onCreate reads the client and document type, then
 * starts loadSupportedDocuments; on a 200 response it stores the per-type issuing country codes,
 * turns the codes for this type into sorted display names, and builds the list. Typing in the
 * search field re-filters that list by fuzzy match. Picking an entry calls onCountrySelected,
 * which shows the continue button; onContinueButton then returns the selection under
 * "issuingCountry" with RESULT_OK. Fetch failures show a retry button, except an invalid user
 * token, which ends the dialog with invalidTokenResultCode.
 */
package com.lordabex.onboarding.ui.view.countrydialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.ViewIds
import com.lordabex.onboarding.analysis.FontType
import com.lordabex.onboarding.analysis.LocalizationStore
import com.lordabex.onboarding.analysis.TextFontHelper
import com.lordabex.onboarding.analysis.invalidTokenResultCode
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocCountrySearched
import com.lordabex.onboarding.events.new_.doccountryselector.screen.DocRecognitionSelector
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.stage.DocumentType
import me.xdrop.fuzzywuzzy.FuzzySearch
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class CountryConfigDialog : AppCompatActivity() {

    private lateinit var viewManagerCountries: LinearLayoutManager
    private lateinit var countryViewAdapter: CountryListAdapter
    private lateinit var recyclerViewCountries: RecyclerView

    /**
     * Holds the JSON text of the issuing country codes for docType; it is parsed again into
     * listOfCountriesJsonArray.
     */
    private lateinit var listOfCountries: String
    private lateinit var listOfCountriesJsonArray: JSONArray
    private lateinit var countrySelected: String
    private lateinit var continueButton: Button
    private lateinit var listOfAvailableIdCardCountries: JSONArray
    private lateinit var listOfAvailableResidencePermitCountries: JSONArray
    private lateinit var listOfAvailableHealthInsuranceCardCountries: JSONArray

    private var docType: DocumentType? = null

    private lateinit var progressBar: ProgressBar
    private lateinit var errorTextView: TextView
    private lateinit var buttonRetry: Button
    private lateinit var editText: EditText
    private lateinit var onboardingClient: OnboardingClient
    private lateinit var jsonOfCorrespondences: JSONObject
    private lateinit var listOfAvailableDriveLicenseCountries: JSONArray

    /**
     * Display names in list order: the device's country first when it is offered, then the pinned
     * entry, then the rest alphabetically. The adapter is built over this same list.
     */
    private val countryNames = ArrayList<String>()
    /**
     * Maps each display name back to its country code. When two codes share a name, the later code
     * in the response overwrites the earlier one.
     */
    private val countryNameToCode = HashMap<String, String>()

    private val eventBus: EventPublisher? = EventPublisherRegistry.instance

    /**
     * Filters the list shown by the adapter; countryNames itself is never changed here. The search
     * field stays hidden until the list is built, so countryViewAdapter already exists whenever
     * this runs.
     */
    private fun applyCountryFilter(query: String) {

        val filtered = if (query.isBlank()) {
            countryNames // blank query → all countries
        } else {
            // FuzzySearch.extractSorted keeps only the names whose score reaches the cutoff of 70,
            // with the best match first. For example, "germny" would likely still match "Germany"
            // while unrelated names drop out.
            ArrayList(FuzzySearch.extractSorted(query, countryNames, 70).map { it.string!! })
        }

        countryViewAdapter.setCountries(filtered)
    }

    /**
     * Chooses the issuing-country array for the document type and returns it as JSON text. Any
     * type not listed here falls back to the driver licence countries.
     */
    private fun getCountriesJsonForType(type: DocumentType): String {
        return when (type) {
            DocumentType.ID_CARD -> listOfAvailableIdCardCountries
            DocumentType.DRIVER_LICENSE -> listOfAvailableDriveLicenseCountries
            DocumentType.RESIDENCE_PERMIT -> listOfAvailableResidencePermitCountries
            DocumentType.HEALTH_INSURANCE_CARD -> listOfAvailableHealthInsuranceCardCountries
            else -> listOfAvailableDriveLicenseCountries
        }.toString()
    }

    /**
     * Fetches the document hierarchy through onboardingClient and, from the result, either builds
     * the list, shows the retry controls or ends the dialog. The same method serves the first load
     * and every retry.
     */
    private fun loadSupportedDocuments() {
        onboardingClient.fetchHierarchy{ result ->
            when(result){

                is OnboardingClient.Result.Success -> {
                    // A Success with any status other than 200 is handled like a failure: the
                    // progress bar is hidden and the retry controls are shown.
                    if (result.message.statusCode == 200) {
                        jsonOfCorrespondences =
                            JSONObject(result.message.content).getJSONObject("hierarchy")
                                .getJSONObject("correspondences")
                        // Hands the correspondences to LocalizationStore before any country name
                        // is looked up through it in populateCountryList.
                        LocalizationStore.setCorrespondences(listOfCorrespondencesJSONObject = jsonOfCorrespondences)
                        listOfAvailableDriveLicenseCountries =
                            JSONObject(result.message.content)
                                .getJSONObject("hierarchy")
                                .getJSONObject("driverlicense")
                                .getJSONArray("issuing_countries")
                        listOfAvailableIdCardCountries =
                            JSONObject(result.message.content)
                                .getJSONObject("hierarchy")
                                .getJSONObject("idcard")
                                .getJSONArray("issuing_countries")
                        listOfAvailableResidencePermitCountries =
                            JSONObject(result.message.content)
                                .getJSONObject("hierarchy")
                                .getJSONObject("residencepermit")
                                .getJSONArray("issuing_countries")
                        listOfAvailableHealthInsuranceCardCountries =
                            JSONObject(result.message.content)
                                .getJSONObject("hierarchy")
                                .getJSONObject("healthinsurancecard")
                                .getJSONArray("issuing_countries")

                        // docType is set in onCreate before the fetch starts, so it is non-null
                        // here.
                        this.listOfCountries = getCountriesJsonForType(docType!!)
                        this.listOfCountriesJsonArray = JSONArray(this.listOfCountries)
                        populateCountryList(listOfCountriesJsonArray)
                        progressBar.visibility = View.INVISIBLE
                        editText.visibility = View.VISIBLE
                        // setupRecyclerView uses viewManagerCountries, which onCreate assigns only
                        // after it has called loadSupportedDocuments. This callback must therefore
                        // run after onCreate has finished.
                        setupRecyclerView()
                    } else {
                        progressBar.visibility = View.INVISIBLE
                        errorTextView.visibility = View.VISIBLE
                        buttonRetry.visibility = View.VISIBLE
                    }
                }
                is OnboardingClient.Result.Failure -> {
                    // An invalid user token ends the dialog at once. The caller receives
                    // invalidTokenResultCode as the result code and the error under
                    // "onboardingError", instead of being offered a retry.
                    if (result.error is OnboardingError.InvalidUserTokenError) {
                        val data = Intent()
                        data.putExtra("onboardingError", OnboardingError.InvalidUserTokenError())
                        setResult(invalidTokenResultCode, data)
                        finish()
                        return@fetchHierarchy
                    }

                    progressBar.visibility = View.INVISIBLE
                    errorTextView.visibility = View.VISIBLE
                    buttonRetry.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Hides the soft keyboard only while an input method is accepting text. The window token comes
     * from currentFocus, which must be non-null at that point.
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isAcceptingText) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecyclerView() {
        // The adapter is given the same countryNames list and name-to-code map, so changes to them
        // show up after notifyDataSetChanged.
        countryViewAdapter = CountryListAdapter(this, countryNames, countryNameToCode)
        recyclerViewCountries = findViewById<RecyclerView>(ViewIds.recycler_view_countries).apply {
            setHasFixedSize(false)
            layoutManager = viewManagerCountries
            adapter = countryViewAdapter
        }
        recyclerViewCountries.addItemDecoration(
            DividerItemDecoration(recyclerViewCountries.context, DividerItemDecoration.VERTICAL)
        )
        countryViewAdapter.notifyDataSetChanged()
    }

    /**
     * Builds countryNames from the codes, then reorders it. For example, with names [A, B, C],
     * pinned entry B and device country C, sorting gives [A, B, C], pinning gives [B, A, C] and
     * the device step gives [C, B, A].
     */
    private fun populateCountryList(listOfCountries: JSONArray) {
        for (i in 0 until listOfCountries.length()) {
            val countryCode = listOfCountries.getString(i)
            val countryName = LocalizationStore.getCountryName(countryCode, this)
            countryNameToCode[countryName] = countryCode
        }

        countryNames.addAll(countryNameToCode.keys)
        countryNames.sort()
        // The pinned entry is removed and then inserted at index 0, so it appears exactly once,
        // even when the response did not include that country.
        countryNames.remove(getString(StringIds.pinned_country))
        countryNames.add(0, getString(StringIds.pinned_country))

        // Reads the three-letter ISO country code of the default locale. It is an empty string
        // when the locale names no country.
        val currentCountryCode = Locale.getDefault().isO3Country

        // The device's own country, when offered, goes to the top of the list
        if (currentCountryCode != "") {
            val currentCountry = LocalizationStore.getCountryName(currentCountryCode, this)
            // The device country is moved only when the response offers it. Because it goes to
            // index 0 last, it ends up above the pinned entry.
            if (countryNames.contains(currentCountry)) {
                countryNames.remove(currentCountry)
                countryNames.add(0, currentCountry)
            }
        }
    }

    /**
     * Called with the entry the user picked. The value is kept for onContinueButton, and the
     * continue button becomes visible.
     */
    fun onCountrySelected(countrySelected: String) {
        hideKeyboard()
        this.countrySelected = countrySelected
        continueButton.setVisibility(View.VISIBLE)
    }

    /**
     * Closes the dialog without setResult, so the caller receives RESULT_CANCELED with no data.
     */
    override fun onBackPressed() {
        eventBus?.publish(BackPressed(OnboardingStep.DOC_COUNTRY_SELECTOR.step))
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onContinueButton(v: View) {
        eventBus?.publish(DocCountrySearched())

        val data = Intent()
        data.putExtra("issuingCountry", countrySelected)
        setResult(RESULT_OK, data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_country_config_dialog)

        // Both extras are required; if either is missing, the non-null assertions make onCreate
        // throw.
        onboardingClient = intent.getParcelableExtra<Parcelable>("onboardingClient")!! as OnboardingClient
        val stringType = intent.getStringExtra("typeStage")!!
        // valueOf throws IllegalArgumentException when "typeStage" does not name a DocumentType
        // constant.
        docType = DocumentType.valueOf(stringType)

        continueButton = findViewById(ViewIds.button_continue)
        progressBar = findViewById(ViewIds.progress_bar_country_dialog)
        errorTextView = findViewById(ViewIds.errorTextView)
        buttonRetry = findViewById(ViewIds.buttonRetry)
        // The error message and retry button start hidden and are shown only when a fetch fails.
        errorTextView.visibility = View.INVISIBLE
        buttonRetry.visibility = View.INVISIBLE

        loadSupportedDocuments()
        TextFontHelper.applyFont(continueButton, FontType.REGULAR)

        viewManagerCountries = LinearLayoutManager(this)

        editText = findViewById(ViewIds.edittext)
        // The search field stays hidden until the list has loaded, so the watcher cannot filter
        // through an adapter that does not exist yet.
        editText.visibility = View.INVISIBLE
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Runs the filter again after every edit, including deletions. Clearing the field
            // restores the full list.
            override fun afterTextChanged(s: Editable) {
                applyCountryFilter(s.toString())
            }
        })
    }

    override fun onStart() {
        super.onStart()

        eventBus?.publish(DocRecognitionSelector())
    }

    /**
     * Click handler for the retry button. It puts back the loading state, hides the error controls
     * and then runs the same fetch again.
     */
    @Suppress("UNUSED_PARAMETER")
    fun retryGetSupportedDocuments(view: View) {
        progressBar.visibility = View.VISIBLE
        this.errorTextView.visibility = View.INVISIBLE
        this.buttonRetry.visibility = View.INVISIBLE
        loadSupportedDocuments()
    }
}
