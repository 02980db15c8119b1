/*
 * Holds the final onboarding outcome as one of four Parcelable cases, each rebuilt by its own
 * CREATOR. Success stores an OnboardingResponse, Failure an OnboardingError, and Cancel and
 * DismissButton hold no data beyond a dummy int. The read order in every createFromParcel mirrors
 * the write order in its writeToParcel. No creator exists on the sealed parent, so a reader needs
 * to know the concrete case in advance.
 */
package com.lordabex.onboarding.api

import android.os.Parcel
import android.os.Parcelable

/**
 * Onboarding Result values.
 */
sealed class OnboardingResult : Parcelable {

    /**
     * Successful onboarding process finished
     * @property response description of successful response.
     */
    class Success(val response: OnboardingResponse = OnboardingResponse()) : OnboardingResult() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Delegates to OnboardingResponse, which writes an int and then a string directly into
         * this parcel without any class marker.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            response.writeToParcel(parcel, flags)
        }


        companion object CREATOR : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success {
                // Consumes exactly the int and string written above, so a default Success reads
                // back as status 200 with content "Ok".
                return Success(OnboardingResponse.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Success?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Some error occured while running the process.
     * @param response description of the error happened.
     */
    class Failure(val response: OnboardingError) : OnboardingResult() {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The error is written with its class name first, so readParcelable can choose the
            // right creator on the way back.
            parcel.writeParcelable(response, flags)
        }

        companion object CREATOR : Parcelable.Creator<Failure> {
            override fun createFromParcel(parcel: Parcel): Failure {
                // Fails with a NullPointerException if the stored error was null.
                return Failure(parcel.readParcelable(Failure::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<Failure?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Process cancelled by user.
     */
    class Cancel : OnboardingResult() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes a dummy value purely to keep the parcel layout symmetric with createFromParcel,
         * which reads and drops it.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<Cancel> {
            override fun createFromParcel(parcel: Parcel): Cancel {
                parcel.readInt()
                return Cancel()
            }

            override fun newArray(size: Int): Array<Cancel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Process cancelled by manual/dismiss button.
     */
    class DismissButton : OnboardingResult() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Mirrors Cancel: the value 1 is written here and skipped by the creator below.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<DismissButton> {
            override fun createFromParcel(parcel: Parcel): DismissButton {
                parcel.readInt()
                return DismissButton()
            }

            override fun newArray(size: Int): Array<DismissButton?> {
                return arrayOfNulls(size)
            }
        }
    }
}
