/*
 * Models a document-capture step in the onboarding flow. startStage hands the document selection,
 * client, alert config and a JSON-serialized client config to IntermediateDocumentStageActivity,
 * and the caller gets the result under request code 2. Completion and limit state come from a
 * user-status JSON: updateFromUserStatus scans "user.documents", and updateLimitReached reads
 * "user.document_limit_reached". Both lookups use the selection's type key. Only some fields
 * survive parceling. clientConfig, limitReached and optional take their constructor defaults on
 * the rebuilt object.
 */
package com.lordabex.onboarding.stage.document

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.activities.document.IntermediateDocumentStageActivity
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.ManualAlertConfig
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.stage.DocumentType
import com.lordabex.onboarding.stage.Stage
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * By default a stage starts unlocked, not completed and optional, with no client config until
 * setClientConfig is called.
 */
class DocumentStage(

    private val onboardingClient: OnboardingClient,

    private val documentConfig: DocumentSelection,

    private var typeStage: DocumentType,

    private val stageConfig: ManualAlertConfig?,

    private val askForPermission: String,

    private var completed: Boolean = false,

    private var unlocked: Boolean = true,

    private var clientConfig: ClientConfig? = null,

    private var limitReached: Boolean = false,

    private val optional: Boolean = true,

    ) : Stage, Parcelable {

    override fun isUnlocked(): Boolean {
        return unlocked
    }

    override fun setUnlocked(unlocked: Boolean) {
        this.unlocked = unlocked
    }

    override fun isCompleted(): Boolean {
        return completed
    }

    override fun setCompleted(completed: Boolean) {
        this.completed = completed
    }

    override fun getType(): DocumentType {
        return typeStage
    }

    /**
     * A completed stage is locked. Otherwise the stage unlocks only when every previous stage is
     * completed, so an empty list unlocks it.
     */
    override fun updateUnlocked(previousStages: List<Stage>) {
        Stage.StageHelper.updateUnlocked(this, previousStages)
    }

    override fun startStage(parent: AppCompatActivity) {
        val intent = Intent(parent, IntermediateDocumentStageActivity::class.java).apply {
            // Gson serializes a null config as the string "null", so the extra is always present.
            putExtra("clientConfig", Gson().toJson(getClientConfig()))
            putExtra("documentConfig", documentConfig)
            putExtra("client", onboardingClient)
            putExtra("documentStageConfig", stageConfig)
            // String.toBoolean gives true only for "true" in any letter case, and false for every
            // other value.
            putExtra("askForPermission", askForPermission.toBoolean())
        }

        // The parent must match request code 2 in its result handler to catch this stage's
        // outcome.
        parent.startActivityForResult(intent, 2)
    }

    fun getClientConfig(): ClientConfig? {
        return clientConfig
    }

    override fun setClientConfig(clientConfig: ClientConfig) {
        this.clientConfig = clientConfig
    }

    /**
     * This returns the selection's issuingCountry, not the selectedIssuingCountry written by
     * setCountry.
     */
    override fun getName(): String {
        return documentConfig.issuingCountry
    }

    override fun isOptional(): Boolean {
        return optional
    }

    override fun isLimitReached(): Boolean {
        return limitReached
    }

    fun setLimitReached(limitReached: Boolean) {
        this.limitReached = limitReached
    }

    @Throws(JSONException::class)
    override fun updateFromUserStatus(userStatusJson: JSONObject) {
        // A missing "user" object throws JSONException to the caller.
        val userJson = userStatusJson.getJSONObject("user")

        // isNull is true both for an absent key and for a JSON null, and either marks the stage
        // not completed.
        if (userJson.isNull("documents"))
            return setCompleted(false)

        val documentsJson = userJson.getJSONObject("documents")

        // The first matching entry decides. For example,
        // {"a":{"type":key,"completed":true,"voided":false}} completes the stage, but the same
        // entry with "voided":true is skipped.
        for (iter in documentsJson.keys()) {
            // A non-object value here fails the cast with ClassCastException, not JSONException.
            val jObject = documentsJson[iter] as JSONObject

            if (jObject.getString("type") == documentConfig.type.key && jObject.getBoolean("completed") && !jObject.getBoolean("voided")) {
                setCompleted(true)
                return
            }
        }

        setCompleted(false)
    }

    @Throws(JSONException::class)
    override fun updateLimitReached(userStatusJson: JSONObject) {
        val userJson = userStatusJson.getJSONObject("user")
        val documentLimitReached =
            userJson.getJSONObject("document_limit_reached")

        // If the type key is absent from document_limit_reached, getBoolean throws JSONException.
        setLimitReached(documentLimitReached.getBoolean(documentConfig.type.key))
    }

    override fun setCountry(country: String) {
        // This writes into the shared DocumentSelection instance, so every holder of that
        // selection sees the new country.
        documentConfig.selectedIssuingCountry = country
    }

    /**
     * The reads must follow the exact order of writeToParcel. The two trailing strings become
     * completed and unlocked, and only "true" maps to true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(OnboardingClient::class.java.classLoader)!!,
        parcel.readParcelable(DocumentSelection::class.java.classLoader)!!,
        DocumentType.valueOf(parcel.readString()!!),
        parcel.readParcelable<ManualAlertConfig?>(ManualAlertConfig::class.java.classLoader),
        parcel.readString()!!,
        parcel.readString().toBoolean(),
        parcel.readString().toBoolean()
    ) {
    }

    /**
     * The booleans are written as strings, which the parcel constructor parses back with
     * toBoolean.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeParcelable(documentConfig, flags)
        parcel.writeString(getType().name)
        parcel.writeParcelable(stageConfig, flags)
        parcel.writeString(askForPermission)
        parcel.writeString(isCompleted().toString())
        parcel.writeString(isUnlocked().toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentStage> {
        override fun createFromParcel(parcel: Parcel): DocumentStage {
            return DocumentStage(parcel)
        }

        override fun newArray(size: Int): Array<DocumentStage?> {
            return arrayOfNulls(size)
        }
    }

}
