/*
 * Drives one document capture from Intent extras. It either hands off to the selection screen, or
 * chains two server calls: the first gives documentId and the second the DocumentConfig whose
 * sides decide the layout. Each side row starts the capturer with a request code that encodes the
 * side's index in sides. Each RESULT_OK return adds that side to capturedSides and redraws the
 * rows. The layout is inflated anew on every redraw, so progressBar is re-pointed each time.
 * Errors either end the stage with invalidTokenResultCode or offer a retry that reruns both calls.
 */
package com.lordabex.onboarding.activities.document

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.DrawableIds
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.analysis.DialogBuilder
import com.lordabex.onboarding.analysis.LocalizationStore
import com.lordabex.onboarding.analysis.invalidTokenResultCode
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.capture.OnboardingStep
import com.lordabex.onboarding.databinding.ActivityIntermediateBothSidesDocumentStageBinding
import com.lordabex.onboarding.databinding.ActivityIntermediateSingleSideDocumentStageBinding
import com.lordabex.onboarding.document.DocumentConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.ManualAlertConfig
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.events.new_.common.action.BackPressed
import com.lordabex.onboarding.events.new_.docsideselector.action.BackDocSideSelected
import com.lordabex.onboarding.events.new_.docsideselector.action.FrontDocSideSelected
import com.lordabex.onboarding.events.new_.docsideselector.screen.DocSideSelector
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.ui.view.selection.CountryDocumentSelectionActivity
import org.json.JSONObject

/**
 * The document stage's side selector: creates the document on the server, loads its properties
 * and lists the sides to capture; each side opens DocumentCapturerActivity. Finishes RESULT_OK
 * once every side is captured. A document whose type or issuing country is still to be chosen
 * goes through CountryDocumentSelectionActivity first, whose result is handed back unchanged.
 */
class IntermediateDocumentStageActivity : AppCompatActivity() {

    private lateinit var client: OnboardingClient
    private lateinit var selection: DocumentSelection
    /**
     * Passed on untouched to both child activities.
     */
    private var clientConfig: String? = null
    private var stageConfig = ManualAlertConfig()
    private var askForPermission = false
    private val dialogs = DialogBuilder(this)
    /**
     * Empty until the first server call succeeds; every capture launch carries it.
     */
    private var documentId = ""
    private var properties = DocumentConfig()
    /**
     * Set by showSides; a side's index here is also its request-code offset.
     */
    private var sides = listOf<DocumentSide>()
    /**
     * Sides whose capture returned RESULT_OK; being a set, a side captured twice counts once.
     */
    private val capturedSides = mutableSetOf<DocumentSide>()
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // !! makes both extras required: a missing one throws before any view is set.
        client = intent.getParcelableExtra("client")!!
        selection = intent.getParcelableExtra("documentConfig")!!
        clientConfig = intent.getStringExtra("clientConfig")
        // The default ManualAlertConfig is replaced only when the extra is present.
        intent.getParcelableExtra<ManualAlertConfig>("documentStageConfig")?.let { stageConfig = it }
        askForPermission = intent.getBooleanExtra("askForPermission", false)

        // A generic DOCUMENT type or the "SELECT" country means the choice is still open, so no
        // layout is inflated here and the selection screen runs first.
        if (selection.type == DocumentType.DOCUMENT || selection.issuingCountry == "SELECT") {
            openSelection()
        } else {
            // the sides are known once the properties are loaded; until then the screen shows its
            // progress bar
            val binding = ActivityIntermediateSingleSideDocumentStageBinding.inflate(layoutInflater)
            setContentView(binding.root)
            binding.tvDocumentCaptureTitle.text = LocalizationStore.getStageLabel(this, selection.type)
            // Only a placeholder: showSides replaces this whole layout once the properties arrive.
            binding.constraintLayout.isEnabled = false
            progressBar = binding.progressBar
            createDocument()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from the capturer, so the screen event repeats;
        // with no registry instance no event is sent.
        EventPublisherRegistry.instance?.publish(DocSideSelector())
    }

    private fun openSelection() {
        // A fixed type is sent as a one-item list; DOCUMENT sends an empty list.
        val allowedTypes = if (selection.type == DocumentType.DOCUMENT) arrayListOf() else arrayListOf(selection.type)
        val intent = Intent(this, CountryDocumentSelectionActivity::class.java)
        intent.putExtra("client", client)
        intent.putExtra("clientConfig", clientConfig)
        intent.putExtra("allowedTypes", allowedTypes)
        intent.putExtra("selectedCountry", selection.issuingCountry)
        intent.putExtra("documentStageConfig", stageConfig)
        intent.putExtra("askForPermission", askForPermission)
        // Request code 3 stays apart from the side codes, which start at 10.
        startActivityForResult(intent, SELECTION_REQUEST)
    }

    /**
     * POST user/document gives the document id, then the properties of the type in the issuing
     * country tell its sides.
     */
    private fun createDocument() {
        progressBar?.visibility = View.VISIBLE
        // The second call starts only inside the first one's success branch. Either failure lands
        // in onFailure, whose retry runs both calls again, so each retry requests a new document.
        client.submitDocumentConfig(selection) { created ->
            when (created) {
                is OnboardingClient.Result.Success -> {
                    // getString throws when document_id is missing from the response.
                    documentId = JSONObject(created.message.content).getString("document_id")
                    client.submitIssuingCountry(selection.type, country()) { loaded ->
                        when (loaded) {
                            is OnboardingClient.Result.Success -> {
                                // Properties are replaced as a whole, never merged with an earlier
                                // load.
                                properties = DocumentConfig().apply { loadFromJson(JSONObject(loaded.message.content)) }
                                showSides()
                            }
                            is OnboardingClient.Result.Failure -> onFailure(loaded.error)
                        }
                    }
                }
                is OnboardingClient.Result.Failure -> onFailure(created.error)
            }
        }
    }

    /**
     * With issuingCountry "SELECT", the user's pick in selectedIssuingCountry is used; otherwise
     * the fixed country is used.
     */
    private fun country(): String =
        if (selection.issuingCountry == "SELECT") selection.selectedIssuingCountry else selection.issuingCountry

    private fun onFailure(error: OnboardingError) {
        // An invalid token ends the stage with invalidTokenResultCode and the error attached,
        // skipping the dialog.
        if (error is OnboardingError.InvalidUserTokenError) {
            setResult(invalidTokenResultCode, Intent().putExtra("onboardingError", error))
            finish()
            return
        }
        progressBar?.visibility = View.INVISIBLE
        // createDialog may return null, and the safe calls then show nothing. Retry reruns
        // createDocument; Cancel finishes without setResult, so the caller sees RESULT_CANCELED.
        dialogs.createDialog()?.setTitle(getString(StringIds.onboarding_error_title_technical))
            ?.setMessage(getString(StringIds.onboarding_error_subtitle_technical))
            ?.setPositiveButton(getString(StringIds.onboarding_doc_capturer_retry)) { createDocument() }
            ?.setNegativeButton(getString(android.R.string.cancel)) { finish() }
            ?.show()
    }

    private fun showSides() {
        // distinct drops repeats: [FRONT, BACK, FRONT] becomes [FRONT, BACK].
        val documentSides = properties.documentSides.distinct()
        sides = when {
            // A fixed side wins over the properties: side FRONT gives [FRONT] even if the document
            // has two sides.
            selection.side != DocumentSide.BOTH -> listOf(selection.side)
            // BOTH with no sides in the properties falls back to [FRONT].
            documentSides.isEmpty() -> listOf(DocumentSide.FRONT)
            else -> documentSides
        }
        val type = LocalizationStore.getStageLabel(this, selection.type)
        // More than one side picks the two-row layout, bound to sides[0] and sides[1].
        if (sides.size > 1) {
            val binding = ActivityIntermediateBothSidesDocumentStageBinding.inflate(layoutInflater)
            setContentView(binding.root)
            // Re-pointed to the new layout, so later visibility changes reach the bar that is
            // shown.
            progressBar = binding.progressBar
            bindSide(sides[0], binding.constraintLayout, binding.frontSide, binding.ivFrontSideIcon)
            bindSide(sides[1], binding.constraintLayout3, binding.backSide, binding.ivBackSideIcon)
            binding.tvDocumentCaptureTitle.text = type
            binding.tvDocumentCaptureDescription.text = getString(StringIds.onboarding_sides_description_both)
        } else {
            val binding = ActivityIntermediateSingleSideDocumentStageBinding.inflate(layoutInflater)
            setContentView(binding.root)
            progressBar = binding.progressBar
            bindSide(sides[0], binding.constraintLayout, binding.frontSide, binding.ivFrontSideIcon)
            binding.tvDocumentCaptureTitle.text = type
            binding.tvDocumentCaptureDescription.text = getString(StringIds.onboarding_sides_description_single)
        }
        progressBar?.visibility = View.INVISIBLE
    }

    private fun bindSide(side: DocumentSide, row: View, label: TextView, icon: ImageView) {
        label.text = LocalizationStore.getSideLabel(this, side, selection.type)
        // Rebinding after each return is what turns a captured side's icon to completed.
        val captured = capturedSides.contains(side)
        icon.setImageResource(if (captured) DrawableIds.ic_stage_completed else DrawableIds.ic_stage_pending)
        // A disabled row ignores taps, so a captured side cannot be reopened even though its
        // listener is still set.
        row.isEnabled = !captured
        row.setOnClickListener { openCapture(side) }
    }

    private fun openCapture(side: DocumentSide) {
        // BACK sends the back event; every other side, FRONT included, sends the front one.
        val event = if (side == DocumentSide.BACK) BackDocSideSelected(documentId, selection.type.key)
        else FrontDocSideSelected(documentId, selection.type.key)
        EventPublisherRegistry.instance?.publish(event)
        val intent = Intent(this, DocumentCapturerActivity::class.java)
        intent.putExtra("client", client)
        intent.putExtra("clientConfig", clientConfig)
        intent.putExtra("documentId", documentId)
        // The side travels as its enum name string, not as the enum itself.
        intent.putExtra("documentSide", side.name)
        intent.putExtra("documentConfig", selection)
        intent.putExtra("documentProperties", properties)
        intent.putExtra("documentStageConfig", stageConfig)
        intent.putExtra("askForPermission", askForPermission)
        // The request code is the index plus 10: with [FRONT, BACK], FRONT is 10 and BACK is 11.
        startActivityForResult(intent, sides.indexOf(side) + SIDE_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SELECTION_REQUEST) {
            // The selection screen's result and data are returned as they are, and this activity
            // never shows sides in that case.
            setResult(resultCode, data)
            finish()
            return
        }
        when (resultCode) {
            Activity.RESULT_OK -> {
                // Maps the code back, e.g. 11 - 10 = 1 gives sides[1]; this relies on sides not
                // changing while the capturer is open.
                capturedSides.add(sides[requestCode - SIDE_REQUEST])
                // Finishes with RESULT_OK and no data once every listed side is captured;
                // otherwise redraws the rows.
                if (capturedSides.containsAll(sides)) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    showSides()
                }
            }
            // A cancelled capture leaves the screen unchanged, so the side can be tried again.
            Activity.RESULT_CANCELED -> {}
            else -> {
                // Any other code is passed up with its data and ends the stage.
                setResult(resultCode, data)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        EventPublisherRegistry.instance?.publish(BackPressed(OnboardingStep.DOC_SIDE_SELECTOR.step))
        // Back cancels the whole stage, including sides already captured.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        /**
         * Must stay below SIDE_REQUEST so it never equals a side code.
         */
        private const val SELECTION_REQUEST = 3
        /**
         * The base added to a side's index in sides to form its request code.
         */
        private const val SIDE_REQUEST = 10
    }
}
