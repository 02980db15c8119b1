package com.lordabex.onboarding.document

import android.os.Parcel
import android.os.Parcelable

/**
 *  [Outcome] represents the result of a capture: [Outcome.Completed], [Outcome.Cancelled] or [Outcome.Error].
 */
sealed class Outcome : Parcelable {

    /**
     * [Completed] is the outcome returned when user has finished taking the capture.
     * It does not retrieve any parameters.
     */
    class Completed : Outcome() {
        /**
         * The int written here carries no data; it keeps the parcel non-empty and must stay paired
         * with the readInt in createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Completed> {
            override fun createFromParcel(parcel: Parcel): Completed {
                // Consumes the placeholder int written by writeToParcel so the parcel position
                // stays aligned.
                parcel.readInt()
                return Completed()
            }

            override fun newArray(size: Int): Array<Completed?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * It is the outcome returned when user has cancelled taking the capture.
     * It does not retrieve any parameters.
     */
    class Cancelled : Outcome() {
        /**
         * Same placeholder pattern as Completed: one int written, one int read back and discarded.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Cancelled> {
            override fun createFromParcel(parcel: Parcel): Cancelled {
                parcel.readInt()
                return Cancelled()
            }

            override fun newArray(size: Int): Array<Cancelled?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Only the ErrorKind name is stored, so the error round-trips as long as that enum constant
     * still exists.
     */
    class Error(val error: ErrorKind) : Outcome() {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(error.name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error {
                // valueOf throws IllegalArgumentException if the name is not a current ErrorKind
                // constant.
                return Error(ErrorKind.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }
    }
}
