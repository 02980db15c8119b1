/*
 * Document stage tied to one document type. execute opens the intermediate document screen with
 * the shared documentConfig, whose selected issuing country setSelectedCountry may have changed
 * beforehand. The user-status JSON decides whether a matching document is completed and whether
 * that type has hit its limit. The stage crosses activities as a Parcelable, written and read in
 * one fixed field order.
 */
package com.lordabex.onboarding.stages.adddocument

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.activities.document.IntermediateDocumentStageActivity
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage
import com.google.gson.Gson
import org.json.JSONObject

/**
 * askForPermission is a string; only "true" in any letter case turns it on when execute parses it.
 */
class AddDocumentStage(private val onboardingClient: OnboardingClient,
                       private val documentConfig: DocumentConfig,
                       override var typeStage: TypeStage,
                       private val documentStageConfig: DocumentStageConfig?,
                       private val askForPermission: String,
                       override var isCompleted: Boolean = false,
                       override var isActive: Boolean = true,
                       override var clientConfig: ClientConfig? = null,
                       override var limitReached: Boolean = false,
                       override var needsDocumentDetector: Boolean = true
) : OnboardingStage, Parcelable {

    /**
     * Parcelable creator that rebuilds instances through the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<AddDocumentStage> {
        override fun createFromParcel(parcel: Parcel): AddDocumentStage {
            return AddDocumentStage(parcel)
        }

        override fun newArray(size: Int): Array<AddDocumentStage?> {
            return arrayOfNulls(size)
        }

        /**
         * Request code given to startActivityForResult, letting the parent's onActivityResult
         * recognise this stage's result.
         */
        const val DOCUMENT_CAPTURE_REQUEST = 2
    }

    /**
     * Reads in writeToParcel's order, with typeStage third. clientConfig, limitReached and
     * needsDocumentDetector are not parcelled and return as null, false and true. Booleans are
     * stored as strings, and a null string reads as false.
     */
    constructor(parcel: Parcel) : this(
        onboardingClient = parcel.readParcelable(OnboardingClient::class.java.classLoader)!!,
        documentConfig = parcel.readParcelable(DocumentConfig::class.java.classLoader)!!,
        typeStage = TypeStage.valueOf(parcel.readString()!!),
        documentStageConfig = parcel.readParcelable(DocumentStageConfig::class.java.classLoader),
        askForPermission = parcel.readString()!!,
        isCompleted = parcel.readString().toBoolean(),
        isActive = parcel.readString().toBoolean()
    )

    /**
     * documentConfig is passed whole, so a country set earlier through setSelectedCountry travels
     * with it; a null clientConfig reaches the screen as the Gson text null.
     */
    override fun execute(parent: AppCompatActivity) {
        val intentDocumentDetectorActivity = Intent(parent, IntermediateDocumentStageActivity::class.java)
        intentDocumentDetectorActivity.putExtra("clientConfig", Gson().toJson(clientConfig))
        intentDocumentDetectorActivity.putExtra("documentConfig", documentConfig)
        intentDocumentDetectorActivity.putExtra("client", onboardingClient)
        intentDocumentDetectorActivity.putExtra("documentStageConfig", documentStageConfig)
        intentDocumentDetectorActivity.putExtra("askForPermission", askForPermission.toBoolean())
        parent.startActivityForResult(
            intentDocumentDetectorActivity,
            DOCUMENT_CAPTURE_REQUEST
        )
    }

    /**
     * Completed only when an entry's type string equals this config type's description and it is
     * completed and not voided. For example, an entry of another type that is completed does not
     * count. A missing or JSON-null documents field means not completed.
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
            // A non-object entry throws ClassCastException; missing type, completed or voided keys
            // throw JSONException.
            val documentJSON = documents.get(keys.next()) as JSONObject
            if (documentJSON.getString("type") == documentConfig.type.description() && documentJSON.getBoolean("completed")
                && !documentJSON.getBoolean("voided")
            ) {
                isCompleted = true
                return
            }
        }
        isCompleted = false
    }

    /**
     * Reads this type's flag from user.document_limit_reached; a missing key throws JSONException.
     */
    override fun updateLimitReached(userStatusJson: JSONObject) {
        val user = userStatusJson.getJSONObject("user")
        limitReached = user.getJSONObject("document_limit_reached").getBoolean(documentConfig.type.description())
    }

    /**
     * Follows documentConfig's issuing country, not the selected one.
     */
    override val defaultCountry: String
        get() = documentConfig.issuingCountry

    /**
     * Mutates the documentConfig this stage holds, which execute later forwards.
     */
    override fun setSelectedCountry(country: String) {
        documentConfig.selectedIssuingCountry = country
    }

    /**
     * Order must stay in step with the Parcel constructor, or every later field is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeParcelable(documentConfig, flags)
        parcel.writeString(typeStage.name)
        parcel.writeParcelable(documentStageConfig, flags)
        parcel.writeString(askForPermission)
        parcel.writeString(isCompleted.toString())
        parcel.writeString(isActive.toString())
    }

    override fun describeContents(): Int {
        return 0
    }
}
