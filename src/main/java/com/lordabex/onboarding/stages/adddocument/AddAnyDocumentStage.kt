/*
 * Document stage satisfied by any completed document, whatever its type. execute opens a country
 * and document selection screen, while the user-status JSON decides completion and whether this
 * config's document type has hit its limit. The stage crosses activities as a Parcelable, written
 * and read field by field in one fixed order.
 */
package com.lordabex.onboarding.stages.adddocument

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage
import com.lordabex.onboarding.ui.view.selection.CountryDocumentSelectionActivity
import com.google.gson.Gson
import org.json.JSONObject

/**
 * allowedTypes is forwarded as-is to the selection screen; askForPermission is a string parsed
 * with toBoolean, so only "true" in any letter case enables it.
 */
class AddAnyDocumentStage(private val onboardingClient: OnboardingClient,
                          private val documentConfig: DocumentConfig,
                          private val documentStageConfig: DocumentStageConfig?,
                          private val allowedTypes: ArrayList<*>,
                          private val askForPermission: String,
                          override var typeStage: TypeStage,
                          override var isCompleted: Boolean = false,
                          override var isActive: Boolean = true,
                          override var clientConfig: ClientConfig? = null,
                          override var limitReached: Boolean = false,
                          override var needsDocumentDetector: Boolean = true
) : OnboardingStage, Parcelable {


    /**
     * Parcelable creator that rebuilds instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<AddAnyDocumentStage> {
        override fun createFromParcel(parcel: Parcel): AddAnyDocumentStage {
            return AddAnyDocumentStage(parcel)
        }

        override fun newArray(size: Int): Array<AddAnyDocumentStage?> {
            return arrayOfNulls(size)
        }

        /**
         * Request code given to startActivityForResult in execute, so the parent's
         * onActivityResult can recognise this stage's result.
         */
        const val ANY_DOCUMENT_CAPTURE_REQUEST = 3
        const val COUNTRY_SELECTION_REQUEST = 4
    }

    /**
     * Reads in exactly the order writeToParcel writes. clientConfig, limitReached and
     * needsDocumentDetector are not parcelled, so they come back as null, false and true. Booleans
     * travel as strings: "true" gives true, anything else or null gives false.
     */
    constructor(parcel: Parcel) : this(
        onboardingClient = parcel.readParcelable(OnboardingClient::class.java.classLoader)!!,
        documentConfig = parcel.readParcelable(DocumentConfig::class.java.classLoader)!!,
        documentStageConfig = parcel.readParcelable(DocumentStageConfig::class.java.classLoader),
        allowedTypes = parcel.readArrayList(DocumentStageConfig::class.java.classLoader)!!,
        askForPermission = parcel.readString()!!,
        typeStage = TypeStage.valueOf(parcel.readString()!!),
        isCompleted = parcel.readString().toBoolean(),
        isActive = parcel.readString().toBoolean()
    )

    /**
     * clientConfig is serialised with Gson, so a null config arrives as the JSON text null;
     * documentConfig's issuing country becomes the preselected country.
     */
    override fun execute(parent: AppCompatActivity) {
        val countryDocSelectionIntent = Intent(parent, CountryDocumentSelectionActivity::class.java)
        countryDocSelectionIntent.putExtra("clientConfig", Gson().toJson(clientConfig))
        countryDocSelectionIntent.putExtra("allowedTypes", allowedTypes)
        countryDocSelectionIntent.putExtra("client", onboardingClient)
        countryDocSelectionIntent.putExtra("selectedCountry", documentConfig.issuingCountry)
        countryDocSelectionIntent.putExtra("documentStageConfig", documentStageConfig)
        countryDocSelectionIntent.putExtra("askForPermission", askForPermission.toBoolean())
        parent.startActivityForResult(
            countryDocSelectionIntent,
            ANY_DOCUMENT_CAPTURE_REQUEST
        )
    }

    /**
     * Completed as soon as one entry in user.documents has completed true and voided false,
     * whatever its type. A missing or JSON-null documents field means not completed, and missing
     * user, completed or voided keys throw JSONException.
     */
    override fun updateIsCompleted(userStatusJson: JSONObject) {
        val user = userStatusJson.getJSONObject("user")
        if (user.isNull("documents")) {
            isCompleted = false
            return
        }
        val documents = user.getJSONObject("documents")
        val keys = documents.keys()
        while (keys.hasNext()) {
            // Each value is cast to JSONObject, so a non-object entry throws ClassCastException.
            val documentJSON = documents.get(keys.next()) as JSONObject
            if (documentJSON.getBoolean("completed") && !documentJSON.getBoolean("voided")) {
                isCompleted = true
                return
            }
        }
        isCompleted = false
    }

    /**
     * Uses this config type's description as the key into user.document_limit_reached; a missing
     * key throws JSONException rather than defaulting to false.
     */
    override fun updateLimitReached(userStatusJson: JSONObject) {
        val user = userStatusJson.getJSONObject("user")
        limitReached = user.getJSONObject("document_limit_reached").getBoolean(documentConfig.type.description())
    }

    /**
     * Always the fixed value NONE, independent of documentConfig.
     */
    override val defaultCountry: String
        get() = "NONE"

    override fun setSelectedCountry(country: String) {

    }

    /**
     * Field order must match the Parcel constructor; changing one side alone misreads every later
     * field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeParcelable(documentConfig, flags)
        parcel.writeParcelable(documentStageConfig, flags)
        parcel.writeList(allowedTypes)
        parcel.writeString(askForPermission)
        parcel.writeString(typeStage.name)
        parcel.writeString(isCompleted.toString())
        parcel.writeString(isActive.toString())
    }

    override fun describeContents(): Int {
        return 0
    }



}
