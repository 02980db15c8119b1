/*
 * Represents the plain selfie stage of onboarding. It tracks whether a face was uploaded, whether
 * the stage is unlocked and whether the selfie attempt limit was hit, and it launches
 * SelfieCapturerActivity when started. The completion and limit flags are refreshed from the user
 * status JSON through updateFromUserStatus and updateLimitReached. The step is Parcelable, but
 * only the client, token, permission string, type, completion and unlock state are written. After
 * a round trip through a parcel, clientConfig, the limit flag and challengeEnabled are back at
 * their defaults.
 */
package com.lordabex.onboarding.selfie

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.session.StageType
import com.lordabex.onboarding.stage.DocumentType
import com.lordabex.onboarding.stage.Stage
import com.lordabex.onboarding.ui.view.SelfieCapturerActivity
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Stage which exposes the selfie capture
 */
class SelfieStep(
    private val onboardingClient: OnboardingClient,
    private val userToken: String,
    private val askForPermission: String,
    private var uploadedFace: Boolean = false,
    private var enabled: Boolean = true,
    private var clientConfig: ClientConfig? = null,
    private var selfieLimitReached: Boolean = false,
    private var challengeEnabled: Boolean = false
) : Stage, Parcelable {

    /**
     * Starts as SELFIE and changes only through setCaptureType, which the parcel constructor calls
     * with the stored name.
     */
    private var captureType: DocumentType = DocumentType.SELFIE

    /**
     * Reads values in exactly the order writeToParcel writes them. The !! calls throw if the
     * client or either string is missing, and DocumentType.valueOf throws on an unknown name. A
     * stored flag becomes true only when the string reads "true" in any case, so a null string
     * gives false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<OnboardingClient>(OnboardingClient::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
        setCaptureType(DocumentType.valueOf(parcel.readString()!!))
        uploadedFace = parcel.readString().toBoolean()
        enabled = parcel.readString().toBoolean()
    }

    override fun isCompleted(): Boolean = uploadedFace

    override fun setCompleted(completed: Boolean) {
        uploadedFace = completed
    }



    override fun isUnlocked(): Boolean = enabled

    override fun setUnlocked(unlocked: Boolean) {
        enabled = unlocked
    }


    /**
     * Delegates to the shared StageHelper, which decides this step's unlock state from the other
     * stages in the list.
     */
    override fun updateUnlocked(stages: List<Stage>) {
        Stage.StageHelper.updateUnlocked(this, stages)
    }

    override fun startStage(parent: AppCompatActivity) {
        val selfieCapturerActivity = Intent(parent, SelfieCapturerActivity::class.java)
        // Gson turns the config into a JSON string for the activity; a config that was never set
        // travels as the text null.
        selfieCapturerActivity.putExtra("clientConfig", Gson().toJson(getClientConfig()))
        selfieCapturerActivity.putExtra("client", onboardingClient)
        // Tells the capture activity to run the add-selfie flow, using the value held by
        // StageType.ADD_SELFIE.
        selfieCapturerActivity.putExtra("typeSelfieProcess", StageType.ADD_SELFIE.value)
        // The string becomes true only for "true" in any case; any other text, such as "yes",
        // passes false.
        selfieCapturerActivity.putExtra("askForPermission", askForPermission.toBoolean())
        // The parent's onActivityResult receives request code 1 when this capture returns.
        parent.startActivityForResult(selfieCapturerActivity, 1)
    }

    override fun getType(): DocumentType {
        return captureType
    }

    override fun isOptional(): Boolean = challengeEnabled



    override fun updateFromUserStatus(userStatusJson: JSONObject) {
        // Throws JSONException when the user object or its uploaded_face key is missing or cannot
        // be read as a boolean.
        setCompleted(userStatusJson.getJSONObject("user").getBoolean("uploaded_face"))
    }

    override fun updateLimitReached(userStatusJson: JSONObject) {
        setSelfieLimitReached(userStatusJson.getJSONObject("user").getBoolean("selfie_limit_reached"))
    }

    fun getClientConfig(): ClientConfig? {
        return clientConfig
    }
    override fun getName(): String {
        TODO("not implemented")
    }


    override fun setCountry(country: String) {
        TODO("not implemented")
    }

    override fun setClientConfig(clientConfig: ClientConfig) {
        this.clientConfig = clientConfig
    }

    override fun isLimitReached(): Boolean {
        return selfieLimitReached
    }

    fun setSelfieLimitReached(selfieLimitReached: Boolean) {
        this.selfieLimitReached = selfieLimitReached
    }

    fun setCaptureType(captureType: DocumentType){
        this.captureType = captureType
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeString(userToken)
        parcel.writeString(askForPermission)
        // Writes the SELFIE constant rather than captureType, so a restored step always has SELFIE
        // type, whatever setCaptureType set before.
        parcel.writeString(DocumentType.SELFIE.name)
        parcel.writeString(isCompleted().toString())
        parcel.writeString(isUnlocked().toString())

    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Android looks up this CREATOR to rebuild a SelfieStep from a parcel, using the secondary
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<SelfieStep> {
        override fun createFromParcel(parcel: Parcel): SelfieStep {
            return SelfieStep(parcel)
        }

        override fun newArray(size: Int): Array<SelfieStep?> {
            return arrayOfNulls(size)
        }
    }


}
