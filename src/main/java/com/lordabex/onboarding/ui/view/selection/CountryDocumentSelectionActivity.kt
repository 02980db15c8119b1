/*
 * Lets the user choose an issuing country and a document type, then starts the document capture
 * flow and passes its result back to the caller. onCreate reads the client, the configs and an
 * optional preset country from the launching intent, then fetches the country hierarchy in the
 * background. A successful fetch fills the country lists first and then the document type list; an
 * invalid-token failure closes the screen with invalidTokenResultCode. A country is picked in
 * CountrySelectionActivity and comes back through onActivityResult, which clears the chosen type
 * and rebuilds the list. The start button opens IntermediateDocumentStageActivity when a type is
 * chosen and AnyDocumentCaptureActivity otherwise, and analytics events are published along the
 * way.
 */
package com.lordabex.onboarding.ui.view.selection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordabex.onboarding.LayoutIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.ViewIds
import com.lordabex.onboarding.activities.document.IntermediateDocumentStageActivity
import com.lordabex.onboarding.analysis.DialogBuilder
import com.lordabex.onboarding.analysis.LocalizationStore
import com.lordabex.onboarding.analysis.invalidTokenResultCode
import com.lordabex.onboarding.analytics.EventPublisher
import com.lordabex.onboarding.analytics.EventPublisherFactory
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.analytics.PublisherType
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.ManualAlertConfig
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocCountrySearched
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocCountrySelected
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocReadStarted
import com.lordabex.onboarding.events.new_.doccountryselector.action.DocTypeSelected
import com.lordabex.onboarding.events.new_.doccountryselector.screen.DocRecognitionSelector
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.ui.view.country.CountrySelectionActivity
import com.lordabex.onboarding.ui.view.document.AnyDocumentCaptureActivity

import com.google.gson.Gson

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

class CountryDocumentSelectionActivity : AppCompatActivity() {
    /**
     * Set in onCreate from EventPublisherRegistry; every publish uses a safe call, so events are
     * skipped while this is null.
     */
    private var store: EventPublisher? = null
    private var clientConfig: ClientConfig? = null
    private var askForPermission = false
    private var countryTextView: TextView? = null
    private var countrySelectorView: View? = null
    private lateinit var onboardingClient: OnboardingClient
    private lateinit var progressBar: ProgressBar
    private lateinit var startButton: Button
    private lateinit var issuingCountryTextView: TextView
    private lateinit var viewManager: LinearLayoutManager
    private lateinit var supportedDocumentTypesPerCountry: JSONObject
    /**
     * Holds a country code taken from the hierarchy keys, or the sentinel "SELECT" from the
     * launching intent, which updateCountryText replaces with the device locale's three-letter
     * country code.
     */
    private lateinit var selectedCountry: String
    /**
     * Null means no type is chosen, and onStartClicked then opens the any-document capture screen
     * instead of the intermediate stage.
     */
    private var selectedDocumentType: DocumentType? = null
    private lateinit var allowedDocumentsTextView: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var documentTypesAdapter: DocumentTypeAdapter
    private var documentStageConfig = ManualAlertConfig()
    /**
     * Empty means no restriction, so every country and every document type in the hierarchy is
     * offered.
     */
    private var allowedTypes = arrayListOf<DocumentType>()
    private var defaultCountry = ""
    /**
     * Country codes from document_recognition.issuing_countries; for these countries the start
     * button is enabled without a type being chosen.
     */
    private var documentRecognitionCountries = mutableListOf<String>()
    private var availableDocumentTypes = mutableListOf<DocumentType>()
    private var translatedCountries = arrayListOf<String>()
    /**
     * Maps a translated country name to its country code; getKeyByValue reads it backwards to show
     * the name for a code.
     */
    private var countryCorrespondences: HashMap<String, String> = hashMapOf()
    private var messageDialog: DialogBuilder? = DialogBuilder(this)

    /**
     * Linear scan that returns the first key whose value equals value, in the map's iteration
     * order; returns null when nothing matches, including when value is null.
     */
    private fun getKeyByValue(map: Map<String, String>, value: String?): String? {
        for ((key, v) in map) if (value == v) return key
        return null
    }

    private fun loadCountries() {
        progressBar.visibility = View.VISIBLE
        // The callback handles both outcomes; on success the country lists must be built before
        // refreshDocumentTypes, which reads the hierarchy and the recognition list.
        onboardingClient.fetchHierarchy("country") { result ->
            when (result) {
                is OnboardingClient.Result.Success -> {
                    populateCountryLists(result)
                    refreshDocumentTypes()
                }
                is OnboardingClient.Result.Failure -> {
                    // An invalid user token ends this screen with invalidTokenResultCode and the
                    // error in the "onboardingError" extra; any other failure shows a technical
                    // error dialog with a retry.
                    if (result.error is OnboardingError.InvalidUserTokenError) {
                        val resultIntent = Intent()
                        resultIntent.putExtra(
                            "onboardingError", OnboardingError.InvalidUserTokenError()
                        )
                        setResult(invalidTokenResultCode, resultIntent)
                        finish()
                    } else {
                        progressBar.visibility = View.INVISIBLE
                        messageDialog?.createDialog()?.setTitle(getString(StringIds.error_title_technical))
                            ?.setMessage(getString(StringIds.error_subtitle_technical))
                            ?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) {
                                // Retry runs the whole fetch again, which shows the progress bar
                                // again.
                                loadCountries()
                            }?.show()
                    }
                }
            }
        }
    }

    private fun isCountryAllowed(countryCode: String): Boolean {
        // With no restriction every country qualifies; otherwise the country needs at least one
        // document type from allowedTypes. For example, allowedTypes [X] with country types [Y, X]
        // gives true, and [Y] alone gives false.
        if (allowedTypes.isEmpty()) return true
        // countryCode comes from the hierarchy's own keys, so getJSONObject finds it.
        val documentTypes = supportedDocumentTypesPerCountry.getJSONObject(countryCode).getJSONArray(
            "document_types"
        )
        val openedDocumentTypes = (0 until documentTypes.length()).map {
            DocumentType.parse(documentTypes.getString(it))
        }
        for (allowedType in allowedTypes) {
            if (openedDocumentTypes.contains(allowedType)) return true
        }
        return false
    }

    private fun updateCountryText() {
        // The "SELECT" sentinel is resolved here to the device's country code, which
        // populateCountryLists sets before calling this.
        if (selectedCountry == "SELECT") selectedCountry = defaultCountry
        // Shows the translated name; if the code is not among the offered countries, the reverse
        // lookup gives null.
        countryTextView!!.text = getKeyByValue(countryCorrespondences, selectedCountry)
    }

    private fun populateCountryLists(result: OnboardingClient.Result.Success) {
        supportedDocumentTypesPerCountry =
            JSONObject(result.message.content).getJSONObject("hierarchy")
        // The correspondences go to LocalizationStore before any country names are looked up
        // below, and are then removed so every remaining hierarchy key is a country code.
        LocalizationStore.setCorrespondences(supportedDocumentTypesPerCountry.getJSONObject("correspondences"))
        supportedDocumentTypesPerCountry.remove("correspondences")

        // Countries with no allowed document type are left out of both the name map and the picker
        // list.
        for (countryCode in supportedDocumentTypesPerCountry.keys()) {
            if (isCountryAllowed(countryCode)) {
                val translatedCountry = LocalizationStore.getCountryName(countryCode, this)
                countryCorrespondences[translatedCountry] = countryCode
            }
        }
        translatedCountries.addAll(countryCorrespondences.keys)
        translatedCountries.sort()
        // keep this entry at the top of the sorted list
        translatedCountries.remove(getString(StringIds.top_country_entry))
        // The top entry is placed first whether or not it was in the sorted list.
        translatedCountries.add(0, getString(StringIds.top_country_entry))
        defaultCountry = Locale.getDefault().isO3Country
        val delocalizedCountry = LocalizationStore.getCountryName(defaultCountry, this)
        // The device's country, when offered, goes above the top entry. For example, sorted [A, B,
        // C] with top entry T and device country B becomes [T, A, B, C], then [B, T, A, C].
        if (translatedCountries.contains(delocalizedCountry)) {
            translatedCountries.remove(delocalizedCountry)
            translatedCountries.add(0, delocalizedCountry)
        }
        updateCountryText()
        countrySelectorView!!.setOnClickListener { openCountrySelector(it) }
        // The recognition country list is read from the same response content but outside
        // "hierarchy".
        documentRecognitionCountries = JSONObject(result.message.content).getJSONObject(
            "document_recognition"
        ).getJSONArray("issuing_countries").run {
            (0 until length()).map { getString(it) }
        }.toMutableList()
    }

    private fun openCountrySelector(view: View) {
        store?.publish(DocCountrySearched())
        val intent = Intent(this, CountrySelectionActivity::class.java)
        // Both lists go to the picker, which answers under COUNTRY_REQUEST with an
        // "issuingCountry" extra.
        intent.putExtra("availableTranslatedCountries", translatedCountries)
        intent.putExtra("availableTranslatedCorrespondences", countryCorrespondences)
        startActivityForResult(intent, COUNTRY_REQUEST)
    }

    private fun refreshDocumentTypes() {
        progressBar.visibility = View.INVISIBLE
        issuingCountryTextView.visibility = View.VISIBLE
        // Rebuilt from scratch for the current selectedCountry on each refresh.
        availableDocumentTypes.clear()
        updateCountryText()
        // If selectedCountry is not a key in the hierarchy, for example a preset country that was
        // filtered out or is unsupported, no document types are listed.
        val documentTypes = supportedDocumentTypesPerCountry.optJSONObject(selectedCountry)
            ?.getJSONArray("document_types")
        availableDocumentTypes = if (documentTypes == null) mutableListOf() else
            (0 until documentTypes.length()).map { DocumentType.parse(documentTypes.getString(it)) }
                .toMutableList()
        // With allowedTypes [X], country types [X, Y] narrow to [X]; an empty allowedTypes keeps
        // them all.
        if (allowedTypes.size != 0) {
            availableDocumentTypes.retainAll(allowedTypes)
        }

        // Recognition countries get the non-clickable style (clickableStyle false); all other
        // countries get the clickable style.
        val allSupported = !documentRecognitionCountries.contains(selectedCountry)
        documentTypesAdapter = DocumentTypeAdapter(
            supportedDocuments = availableDocumentTypes, context = this, clickableStyle = allSupported,
            onItemSelectedListener = {
                selectedDocumentType = availableDocumentTypes[it]
                store?.publish(DocTypeSelected(selectedDocumentType!!.key))
                startButton.isEnabled = true
                for (i in documentTypesAdapter.itemCount - 1 downTo 0) {
                    // Every row except the tapped one is notified, so those rows rebind after the
                    // selection changes.
                    if (i != it) {
                        documentTypesAdapter.notifyItemChanged(i)
                    }
                }
            }
        )
        // The list is bound to a new adapter on each refresh, so any earlier row selection is
        // dropped.
        recyclerView = findViewById<RecyclerView>(ViewIds.document_types_list).apply {
            layoutManager = viewManager
            adapter = documentTypesAdapter
        }
        // Recognition countries can start with no type picked, which leads to the any-document
        // screen. Elsewhere start waits for a tap unless exactly one type is available; that type
        // is selected automatically. So one type means preselected and enabled, while zero or two
        // types stay disabled.
        if (documentRecognitionCountries.contains(selectedCountry)) {
            allowedDocumentsTextView.text = getString(StringIds.recognition_documents_label)
            startButton.isEnabled = true
        } else {
            allowedDocumentsTextView.text = getString(StringIds.allowed_documents_label)
            startButton.isEnabled = false
            if (availableDocumentTypes.size != 1) {
                startButton.isEnabled = false
            } else {
                selectedDocumentType = availableDocumentTypes[0]
                startButton.isEnabled = true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning activity clears the chosen type and disables start; the
        // refreshDocumentTypes call at the end enables it again when the rules above allow.
        selectedDocumentType = null
        startButton.isEnabled = false
        if (requestCode == COUNTRY_REQUEST) {  // result from CountrySelectionActivity
            // A cancelled country pick keeps the previous selectedCountry.
            if (resultCode == Activity.RESULT_OK) {
                // The !! throws if the picker returns OK without the "issuingCountry" extra.
                selectedCountry = data?.getStringExtra("issuingCountry")!!
                store?.publish(DocCountrySelected(selectedCountry))
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            setResult(resultCode, data)
            finish()
        }
        refreshDocumentTypes()
    }

    override fun onBackPressed() {
        // Finishes without setResult, so the caller gets the default RESULT_CANCELED.
        store?.publish(BackPressed(OnboardingStep.DOC_RECOGNITION_SELECTOR.step))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_country_document_selection)

        // The cast and the !! below throw if an extra is missing, so the launcher must supply
        // allowedTypes, client, documentStageConfig and selectedCountry.
        allowedTypes = intent.getSerializableExtra("allowedTypes") as ArrayList<DocumentType>
        onboardingClient = intent.getParcelableExtra("client")!!
        clientConfig = Gson().fromJson(
            intent.getStringExtra("clientConfig"),
            ClientConfig::class.java
        )
        documentStageConfig = intent.getParcelableExtra("documentStageConfig")!!
        selectedCountry = intent.getStringExtra("selectedCountry")!!
        askForPermission = intent.getBooleanExtra("askForPermission", false)
        val factory = EventPublisherFactory.create(
            userToken = onboardingClient.userToken, type = PublisherType.alice
        )
        // The new publisher is stored as the registry's shared instance and read back, so that
        // instance carries this user's token.
        EventPublisherRegistry.instance = factory
        store = EventPublisherRegistry.instance

        progressBar = findViewById(ViewIds.progress_bar)
        issuingCountryTextView = findViewById(ViewIds.issuing_country_text)
        allowedDocumentsTextView = findViewById(ViewIds.allowed_documents_text)
        startButton = findViewById(ViewIds.button_start_doc_capture)
        // Stays disabled until refreshDocumentTypes decides whether a start is possible.
        startButton.isEnabled = false
        viewManager = LinearLayoutManager(this)
        // countryTextView is looked up before loadCountries because the loaded result writes into
        // it.
        countryTextView = findViewById(ViewIds.country_text)
        loadCountries()

        countrySelectorView = findViewById(ViewIds.country_selector)
        val countryArrow = findViewById<ImageView>(ViewIds.country_arrow)
        // A preset country locks the selector and hides its arrow; only "SELECT" lets the user
        // change the country.
        if (selectedCountry == "SELECT") {
            countrySelectorView?.isEnabled = true
            countryArrow.visibility = View.VISIBLE
        } else {
            countrySelectorView?.isEnabled = false
            countryArrow.visibility = View.INVISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Published each time the activity becomes visible, including on return from the picker or
        // from capture.
        store?.publish(DocRecognitionSelector())
    }

    fun onStartClicked(view: View) {
        store?.publish(DocReadStarted())
        // Each branch yields the Intent returned by its last putExtra call.
        val captureIntent = if (selectedDocumentType != null) {
            val intent = Intent(this, IntermediateDocumentStageActivity::class.java)
            intent.putExtra("client", onboardingClient)

            intent.putExtra("clientConfig", Gson().toJson(clientConfig))

            // The chosen country fills both issuingCountry and selectedIssuingCountry.
            intent.putExtra(
                "documentConfig",
                DocumentSelection(
                    selectedDocumentType!!,
                    issuingCountry = selectedCountry,
                    selectedIssuingCountry = selectedCountry
                )
            )
            intent.putExtra("documentStageConfig", documentStageConfig)
            intent.putExtra("askForPermission", askForPermission)
        } else {
            val intent = Intent(this, AnyDocumentCaptureActivity::class.java)
            intent.putExtra("client", onboardingClient)
            intent.putExtra("clientConfig", Gson().toJson(clientConfig))
            intent.putExtra("issuingCountry", selectedCountry)
            intent.putExtra("documentStageConfig", documentStageConfig)
            intent.putExtra("askForPermission", askForPermission)
            // Only this branch passes allowedTypes along.
            intent.putExtra("allowedTypes", allowedTypes)
        }
        // Both flows return under DOCUMENT_REQUEST and are handled by the non-country branch of
        // onActivityResult.
        startActivityForResult(captureIntent, DOCUMENT_REQUEST)
    }

    companion object {
        /**
         * onActivityResult only checks for COUNTRY_REQUEST and treats any other code as a capture
         * result.
         */
        private const val DOCUMENT_REQUEST = 2
        private const val COUNTRY_REQUEST = 4
    }
}
