package com.lordabex.onboarding.api

import android.os.Parcel
import android.os.Parcelable

/**
 * Describes the result of Onboarding as successful response.
 * @param statusCode status response code.
 * @param content text message answer.
 */
data class OnboardingResponse(
    val statusCode: Int = 200,
    val content: String = "Ok"
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * statusCode is written before content, and createFromParcel reads them in that order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(statusCode)
        parcel.writeString(content)
    }

    companion object CREATOR : Parcelable.Creator<OnboardingResponse> {
        override fun createFromParcel(parcel: Parcel): OnboardingResponse {
            // The non-null assertion throws if the parcel held a null string where content is
            // expected.
            return OnboardingResponse(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<OnboardingResponse?> {
            return arrayOfNulls(size)
        }
    }
}
