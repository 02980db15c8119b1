/*
 * Defines an onboarding stage where the user adds an other trusted document, either by picking a
 * file or by taking a photo, and checks the server's user status to see whether one already
 * counts. execute shows a bottom sheet whose two actions each publish an event and start an
 * activity for result, passing the client and category. updateIsCompleted scans the status JSON
 * for a matching document that is not voided. The stage moves between activities as a Parcelable,
 * and the parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.lordabex.onboarding.stages.addothertrusteddocument

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

import androidx.appcompat.app.AppCompatActivity

import com.lordabex.onboarding.activities.otd.OtherTrustedDocumentCapturerActivity
import com.lordabex.onboarding.activities.otd.OtherTrustedDocumentFilesNavigatorActivity
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.new_.otd.action.OtdCameraSelected
import com.lordabex.onboarding.events.new_.otd.action.OtdFileSelected
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage
import com.lordabex.onboarding.ui.components.BottomSheetComponent

import org.json.JSONObject

class AddOtherTrustedDocumentStage(
    internal val onboardingClient: OnboardingClient,
    var title: String,
    private val askForPermission: String,
    override var typeStage: TypeStage = TypeStage.OTHER_TRUSTED_DOCUMENT,
    var requestCode: Int = 3000,
    var category: String? = null,
    override var isCompleted: Boolean = false,
    override var isActive: Boolean = true,
    override var clientConfig: ClientConfig? = null,
    override var limitReached: Boolean = false,
    override var needsDocumentDetector: Boolean = false
) : OnboardingStage, Parcelable {

    /**
     * Reads the eight values in the same order writeToParcel writes them. clientConfig,
     * limitReached and needsDocumentDetector are not in the parcel, so they fall back to their
     * defaults. Booleans travel as strings, and parseBoolean turns a null read into false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(OnboardingClient::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        TypeStage.valueOf(parcel.readString()!!),
        parcel.readInt(),
        parcel.readString(),
        java.lang.Boolean.parseBoolean(parcel.readString()),
        java.lang.Boolean.parseBoolean(parcel.readString())
    )

    override fun execute(parent: AppCompatActivity) {
        // The publisher may be null, in which case the safe calls below skip publishing but the
        // activities still start.
        val eventPublisher = EventPublisher.getInstance()

        val bottomSheet = BottomSheetComponent(parent)

        // Both actions launch with the same requestCode (3000 by default), so the result arrives
        // under that code whichever path the user took.
        bottomSheet.fileExplorerAction {
            eventPublisher?.publish(OtdFileSelected())
            val intent = Intent(parent, OtherTrustedDocumentFilesNavigatorActivity::class.java)
            intent.putExtra("client", onboardingClient)
            intent.putExtra("category", category)
            parent.startActivityForResult(intent, requestCode)
            bottomSheet.dismiss()
        }

        bottomSheet.cameraAction {
            eventPublisher?.publish(OtdCameraSelected())
            val intent = Intent(parent, OtherTrustedDocumentCapturerActivity::class.java)
            intent.putExtra("client", onboardingClient)
            intent.putExtra("category", category)
            parent.startActivityForResult(intent, requestCode)
            bottomSheet.dismiss()
        }
    }

    /**
     * getJSONObject throws JSONException if "user" is absent, so callers must pass a status object
     * that contains it.
     */
    override fun updateIsCompleted(userStatusJson: JSONObject) {
        val user = userStatusJson.getJSONObject("user")

        if (!user.isNull("other_trusted_documents")) {
            val otherTrustedDocuments = user.getJSONObject("other_trusted_documents")

            // The first match sets isCompleted and returns. For example, with category "id", a
            // document whose category is JSON null and whose voided is false completes the stage.
            // If nothing matches, or the map is null or missing, the flag ends up false.
            for (key in otherTrustedDocuments.keys()) {
                val document = otherTrustedDocuments.get(key) as JSONObject
                // org.json's getString turns a JSON null into the literal string "null", which is
                // why that string is compared below.
                val documentCategory = document.getString("category")
                // A document without a category counts for any category
                if ((documentCategory == "null" || documentCategory == category) && !document.getBoolean("voided")) {
                    isCompleted = true
                    return
                }
            }
        }

        isCompleted = false
    }

    override fun updateLimitReached(userStatusJson: JSONObject) {
        // This stage never reports a limit, whatever the status says.
        limitReached = false
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeString(title)
        parcel.writeString(askForPermission)
        parcel.writeString(typeStage.name)
        parcel.writeInt(requestCode)
        parcel.writeString(category)
        parcel.writeString(isCompleted.toString())
        parcel.writeString(isActive.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild the stage through the parcel
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<AddOtherTrustedDocumentStage> {
        override fun createFromParcel(parcel: Parcel): AddOtherTrustedDocumentStage {
            return AddOtherTrustedDocumentStage(parcel)
        }

        override fun newArray(size: Int): Array<AddOtherTrustedDocumentStage?> {
            return arrayOfNulls(size)
        }
    }

    override fun getDefaultCountry(): String {
        return ""
    }

    override fun setSelectedCountry(country: String) {

    }
}
