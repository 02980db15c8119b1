/*
 * Wraps a successful reply as a status code (default 200) and text content (default "Ok"), and
 * parcels it as an int followed by a string.
 */
package com.lordabex.onboarding.document

import android.os.Parcel
import android.os.Parcelable

data class OnboardingResponse(
    val statusCode:Int = 200,
    val content:String = "Ok"
): Parcelable {

    /**
     * SuccessResult calls this directly and reads back through CREATOR, so this order must stay
     * matched with createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(statusCode)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnboardingResponse> {
        override fun createFromParcel(parcel: Parcel): OnboardingResponse {
            return OnboardingResponse(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<OnboardingResponse?> {
            return arrayOfNulls(size)
        }
    }
}
