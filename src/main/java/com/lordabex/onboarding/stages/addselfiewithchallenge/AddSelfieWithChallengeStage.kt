/*
 * Represents the selfie-with-challenge step of an onboarding flow. execute opens
 * SelfieWithChallengeCapturerActivity with the config, client and permission flag and waits for
 * its result under SELFIE_CAPTURE_REQUEST. updateIsCompleted and updateLimitReached read the same
 * user status keys as the plain selfie stage. Parceling writes and reads client, token, permission
 * text, stage name and two flags in one fixed order.
 */
package com.lordabex.onboarding.stages.addselfiewithchallenge

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage
import com.lordabex.onboarding.ui.view.SelfieWithChallengeCapturerActivity
import com.google.gson.Gson
import org.json.JSONObject

/**
 * The permission setting is held as text and converted with toBoolean at launch, where only a
 * case-insensitive "true" counts as true.
 */
class AddSelfieWithChallengeStage(
    private val onboardingClient: OnboardingClient,
    private val userToken: String,
    private val askForPermission: String,
    override var isCompleted: Boolean = false,
    override var isActive: Boolean = true,
    override var clientConfig: ClientConfig? = null,
    override var limitReached: Boolean = false,
    override var needsDocumentDetector: Boolean = false
) : OnboardingStage, Parcelable {

    /**
     * This value can be replaced when the stage is rebuilt from a Parcel.
     */
    override var typeStage: TypeStage = TypeStage.SELFIE_WITH_CHALLENGE

    override fun getDefaultCountry(): String {
        TODO("not implemented")
    }

    override fun setSelectedCountry(country: String) {
        TODO("not implemented")
    }

    override fun execute(parent: AppCompatActivity) {

        val intent = Intent(parent, SelfieWithChallengeCapturerActivity::class.java)

        // A null config is serialised by Gson as the text "null" rather than being left out.
        intent.putExtra("clientConfig", Gson().toJson(clientConfig))
        intent.putExtra("client", onboardingClient)
        // Unlike AddSelfieStage, no typeSelfieProcess extra is added here.
        intent.putExtra("askForPermission", askForPermission.toBoolean())

        // The request code is 1, which AddSelfieStage also uses.
        parent.startActivityForResult(intent, SELFIE_CAPTURE_REQUEST)
    }

    override fun updateIsCompleted(userStatusJson: JSONObject) {
        // Completion is taken from user.uploaded_face; a missing key throws JSONException before
        // the assignment happens.
        this.isCompleted = userStatusJson.getJSONObject("user").getBoolean("uploaded_face")
    }

    override fun updateLimitReached(userStatusJson: JSONObject) {
        // Taken from user.selfie_limit_reached; JSONException is thrown if user or the key is
        // absent.
        this.limitReached = userStatusJson.getJSONObject("user").getBoolean("selfie_limit_reached")
    }

    /* Needed to implement Parcelable */
    constructor(parcel: Parcel) : this(
        onboardingClient = parcel.readParcelable(OnboardingClient::class.java.classLoader)!!,
        userToken = parcel.readString()!!,
        askForPermission = parcel.readString()!!,
    ) {
        // The !! on each read throws NullPointerException on a null entry. An unknown stage name
        // makes enumValueOf throw IllegalArgumentException.
        typeStage = enumValueOf(parcel.readString()!!)
        // The stored completed/active flags are restored
        isCompleted = parcel.readString().toBoolean()
        // String?.toBoolean gives false for null as well as for any text other than "true".
        isActive = parcel.readString().toBoolean()
    }

    /**
     * Android calls createFromParcel to rebuild a stage; newArray returns an array filled with
     * nulls.
     */
    companion object CREATOR : Parcelable.Creator<AddSelfieWithChallengeStage> {
        override fun createFromParcel(parcel: Parcel): AddSelfieWithChallengeStage {
            return AddSelfieWithChallengeStage(parcel)
        }

        override fun newArray(size: Int): Array<AddSelfieWithChallengeStage?> {
            return arrayOfNulls(size)
        }
        /**
         * The request code that execute uses when launching the capture activity.
         */
        const val SELFIE_CAPTURE_REQUEST = 1
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the Parcel constructor's reads. clientConfig, limitReached and
     * needsDocumentDetector are left out and come back as defaults. The stage name written is
     * always SELFIE_WITH_CHALLENGE.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeString(userToken)
        parcel.writeString(askForPermission)
        parcel.writeString(TypeStage.SELFIE_WITH_CHALLENGE.name)
        parcel.writeString(isCompleted.toString())
        parcel.writeString(isActive.toString())
    }
}
