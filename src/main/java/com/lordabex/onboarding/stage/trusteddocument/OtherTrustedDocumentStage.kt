/*
 * Models the step where the user supplies some other trusted document, either as a picked file or
 * from the camera. startStage wires a SelectionSheet so each choice publishes an analytics event,
 * launches the matching activity with the client and category, and then dismisses the sheet. Both
 * paths report back under the same requestCode. Completion comes from any non-voided entry in
 * "user.other_trusted_documents" whose category fits this stage. The limit is never reported as
 * reached. Parceling drops clientConfig, limitReached and optional, so they return to their
 * defaults.
 */
package com.lordabex.onboarding.stage.trusteddocument

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.activities.otd.OtherTrustedDocumentCapturerActivity
import com.lordabex.onboarding.activities.otd.OtherTrustedDocumentFilesNavigatorActivity
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.events.new_.otd.action.OtdCameraSelected
import com.lordabex.onboarding.events.new_.otd.action.OtdFileSelected
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.stage.DocumentType
import com.lordabex.onboarding.stage.Stage
import com.lordabex.onboarding.stage.card.SelectionSheet
import org.json.JSONException
import org.json.JSONObject

/**
 * Unlike DocumentStage, this stage is mandatory by default. It also uses request code 3000 unless
 * another code is passed in.
 */
class OtherTrustedDocumentStage(

    private val onboardingClient: OnboardingClient,

    val title: String,

    private val askForPermission: String,

    private var typeStage: DocumentType = DocumentType.OTHER_TRUSTED_DOCUMENT,

    val requestCode: Int = 3000,

    val category: String? = null,

    private var completed: Boolean = false,

    private var unlocked: Boolean = true,

    private var clientConfig: ClientConfig? = null,

    private var limitReached: Boolean = false,

    private val optional: Boolean = false,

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

    override fun updateUnlocked(previousStages: List<Stage>) {
        Stage.StageHelper.updateUnlocked(this, previousStages)
    }

    override fun startStage(parent: AppCompatActivity) {
        // The registry can return null. The safe calls below then skip publishing but still launch
        // the activity.
        val eventPublisher = EventPublisherRegistry.getInstance()

        val sheet = SelectionSheet(parent)

        // The file and camera handlers differ only in the event they publish and the activity they
        // open.
        sheet.onSelectFileClick {
            eventPublisher?.publish(OtdFileSelected())

            val intent =
                Intent(parent, OtherTrustedDocumentFilesNavigatorActivity::class.java).apply {
                    putExtra("client", onboardingClient)
                    putExtra("category", category)
                }
            // Both choices share requestCode, so the result code alone does not tell the parent
            // which path was taken.
            parent.startActivityForResult(intent, requestCode)

            sheet.dismiss()
        }

        sheet.onSelectCameraClick {
            eventPublisher?.publish(OtdCameraSelected())

            val intent =
                Intent(parent, OtherTrustedDocumentCapturerActivity::class.java).apply {
                    putExtra("client", onboardingClient)
                    putExtra("category", category)
                }
            parent.startActivityForResult(intent, requestCode)

            sheet.dismiss()
        }
    }

    override fun setClientConfig(clientConfig: ClientConfig) {
        this.clientConfig = clientConfig
    }

    override fun getName(): String {
        return ""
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
        val userJson = userStatusJson.getJSONObject("user")

        // An absent or null "other_trusted_documents" marks the stage not completed.
        if (userJson.isNull("other_trusted_documents"))
            return setCompleted(false)

        val documents = userJson.getJSONObject("other_trusted_documents")

        for (iter in documents.keys()) {
            val document = documents[iter] as JSONObject

            // For a JSON null, getString yields the string "null", so uncategorized entries match
            // every stage. An entry with category "x" matches only a stage whose category is "x",
            // and never one whose category is null.
            if (document.getString("category") == "null" || document.getString("category") == category) {
                // Only voided is checked here, because these entries carry no "completed" flag
                // test as in DocumentStage.
                if (!document.getBoolean("voided")) {
                    setCompleted(true)
                    return
                }
            }
        }

        setCompleted(false)
    }

    override fun updateLimitReached(userStatusJson: JSONObject) {
        // No JSON is read, so this never throws and always clears the limit.
        setLimitReached(false)
    }

    /**
     * Country has no effect on this stage.
     */
    override fun setCountry(country: String) {
    }

    /**
     * The reads must follow the order of writeToParcel. category may come back null, and the last
     * two strings become completed and unlocked.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(OnboardingClient::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        DocumentType.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString().toBoolean(),
        parcel.readString().toBoolean()
    ) {
    }

    /**
     * title and askForPermission come before the type name here. The parcel constructor relies on
     * exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeString(title)
        parcel.writeString(askForPermission)
        parcel.writeString(getType().name)
        parcel.writeInt(requestCode)
        parcel.writeString(category)
        parcel.writeString(isCompleted().toString())
        parcel.writeString(isUnlocked().toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OtherTrustedDocumentStage> {
        override fun createFromParcel(parcel: Parcel): OtherTrustedDocumentStage {
            return OtherTrustedDocumentStage(parcel)
        }

        override fun newArray(size: Int): Array<OtherTrustedDocumentStage?> {
            return arrayOfNulls(size)
        }
    }

}
