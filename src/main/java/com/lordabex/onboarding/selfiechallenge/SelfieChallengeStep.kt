/*
 * Represents the selfie-with-challenge stage, with the same flags and parcel layout as the plain
 * selfie stage. When started, it opens SelfieWithChallengeCapturerActivity instead and sends no
 * selfie process type. The server's user status JSON sets completion from uploaded_face and sets
 * the limit flag from selfie_limit_reached. Parceling keeps the client, token, permission string,
 * type, completion and unlock state. The config, the limit flag and challengeEnabled fall back to
 * their defaults when the step is rebuilt from a parcel.
 */
package com.lordabex.onboarding.selfiechallenge

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.stage.DocumentType
import com.lordabex.onboarding.stage.Stage
import com.lordabex.onboarding.ui.view.SelfieWithChallengeCapturerActivity
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Stage which exposes the selfie with challenge capture
 */
class SelfieChallengeStep(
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
     * Starts as SELFIE_WITH_CHALLENGE; setCaptureType is the only way it changes.
     */
    private var captureType: DocumentType = DocumentType.SELFIE_WITH_CHALLENGE

    /**
     * Reads the values in the order writeToParcel writes them: client, token, permission string,
     * type name, completed, unlocked. The !! calls throw on a missing client or string. A flag
     * string other than "true" in any case, null included, restores as false.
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
     * The shared StageHelper sets this step's unlock state by looking at the other stages.
     */
    override fun updateUnlocked(stages: List<Stage>) {
        Stage.StageHelper.updateUnlocked(this, stages)
    }

    override fun startStage(parent: AppCompatActivity) {
        val selfieChallenge = Intent(parent, SelfieWithChallengeCapturerActivity::class.java)
        // Gson serialises the config; if setClientConfig was never called, the extra holds the
        // text null.
        selfieChallenge.putExtra("clientConfig", Gson().toJson(getClientConfig()))
        selfieChallenge.putExtra("client", onboardingClient)
        // Only "true" in any letter case gives true here; other values give false.
        selfieChallenge.putExtra("askForPermission", askForPermission.toBoolean())
        // Request code 1 comes back to the parent's onActivityResult when the challenge capture
        // finishes.
        parent.startActivityForResult(selfieChallenge, 1)
    }

    override fun getType(): DocumentType {
        return captureType
    }

    override fun isOptional(): Boolean = challengeEnabled


    override fun updateFromUserStatus(userStatusJson: JSONObject) {
        // JSONException is thrown if the user object is absent or uploaded_face is missing or not
        // a boolean.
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
        // The constant is written instead of captureType, so a restored step is always
        // SELFIE_WITH_CHALLENGE.
        parcel.writeString(DocumentType.SELFIE_WITH_CHALLENGE.name)
        parcel.writeString(isCompleted().toString())
        parcel.writeString(isUnlocked().toString())

    }

    override fun describeContents(): Int {
        return 0
    }


    /**
     * Android uses this CREATOR to rebuild the step from a parcel through the secondary
     * constructor.
     */
    companion object CREATOR : Parcelable.Creator<SelfieChallengeStep> {
        override fun createFromParcel(parcel: Parcel): SelfieChallengeStep {
            return SelfieChallengeStep(parcel)
        }

        override fun newArray(size: Int): Array<SelfieChallengeStep?> {
            return arrayOfNulls(size)
        }
    }


}
