/*
 * Models how an onboarding command ended as one of four Parcelable cases, each with its own
 * CREATOR that rebuilds it from a Parcel. Success and Failure carry a payload, while Cancel and
 * DismissButton carry only a placeholder int. Each writeToParcel must write values in exactly the
 * order its CREATOR reads them back. The sealed parent declares no creator, so whoever reads a
 * parcel must already know which concrete case it holds.
 */
package com.lordabex.onboarding.api

import android.os.Parcel
import android.os.Parcelable

/**
 * Onboarding Result values.
 */
sealed class OnboardingCommandResult : Parcelable {

    /**
     * Successful onboarding process finished
     * @property response description of successful response.
     */
    class Success(val response: OnboardingResponse = OnboardingResponse()) : OnboardingCommandResult() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes the response fields inline with no type tag, status code and then content as
         * OnboardingResponse orders them, so only Success.createFromParcel can read this data
         * back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            response.writeToParcel(parcel, flags)
        }


        companion object CREATOR : Parcelable.Creator<Success> {
            override fun createFromParcel(parcel: Parcel): Success {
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
    class Failure(val response: OnboardingError) : OnboardingCommandResult() {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeParcelable records the error's class name before its data, which lets
            // readParcelable below rebuild the concrete OnboardingError.
            parcel.writeParcelable(response, flags)
        }

        companion object CREATOR : Parcelable.Creator<Failure> {
            override fun createFromParcel(parcel: Parcel): Failure {
                // The stored class name is resolved with this class's loader, and the !! throws if
                // the parcel held a null error.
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
    class Cancel : OnboardingCommandResult() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The int carries no meaning, but createFromParcel reads and discards it so writing and
         * reading move through the parcel by the same four bytes.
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
    class DismissButton : OnboardingCommandResult() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Same placeholder as Cancel: one int written here and skipped by createFromParcel below,
         * keeping both sides in step.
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
