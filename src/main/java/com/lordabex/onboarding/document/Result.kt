package com.lordabex.onboarding.document

import android.os.Parcel
import android.os.Parcelable

/**
 *  Sealed class containing the possible [Result.Success] and [Result.Failure] responses.
 *
 *  The parameter [response] of class type [OnboardingResponse] or [OnboardingError] respectively.
 *
 *  The [OnboardingResponse] is the object that contains the information obtained in case of success.
 */
sealed class Result : Parcelable {

    /**
     * Contains the onboarding response if verification is Success.
     */
    class Success(val response: OnboardingResponse = OnboardingResponse()) : Result() {
        /**
         * The response is written inline with no class header, so createFromParcel must read it
         * with OnboardingResponse.CREATOR directly.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            response.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success {
                // Mirrors the inline write; using readParcelable here would misread the data.
                return Success(OnboardingResponse.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Success?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Contains possible errors with [OnboardingError] type verification is possible or not.
     */
    class Failure(val response: OnboardingError) : Result() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Unlike Success, this writes the class name along with the data, so the matching read
            // uses readParcelable with a class loader.
            parcel.writeParcelable(response, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Failure> {
            override fun createFromParcel(parcel: Parcel): Failure {
                // The non-null assertion throws if a null was stored or the class cannot be
                // resolved.
                return Failure(parcel.readParcelable(Failure::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<Failure?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Outcome returned when user has finished the verification.
     */
    class Dismissed() : Result() {
        /**
         * Placeholder int, paired with the readInt that discards it on the way back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Dismissed> {
            override fun createFromParcel(parcel: Parcel): Dismissed {
                parcel.readInt()
                return Dismissed()
            }

            override fun newArray(size: Int): Array<Dismissed?> {
                return arrayOfNulls(size)
            }
        }
    }

}
