package com.lordabex.onboarding.document

import android.os.Parcel
import android.os.Parcelable

/**
 * Contains the parameter that can be used to configure the manual document capture.
 *
 ** @param withDismissButton Indicates if we must show "omitir" button.
 * @param withTorchFlash Indicates if we must enable torch flash on manual alert mode.
 * @param attemptsToShowManualAlert Indicates number of attempts to wait on a white screen until capture process suggest the manual mode.
 * The default value of [withDismissButton] is false.
 * The default value of [withTorchFlash] is false.
 * The [attemptsToShowManualAlert] default value is 2 attempts.
 */
class ManualAlertConfig(
    val withDismissButton: Boolean = false,
    val attemptsToShowManualAlert: Int = 2,
    val withTorchFlash: Boolean = false
) : Parcelable {

    /**
     * Reads in the same order as writeToParcel; the two booleans are stored as strings, so any
     * text other than "true" reads back as false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!.toBoolean(),
        parcel.readInt(),
        parcel.readString()!!.toBoolean()
    ) {
    }

    /**
     * Keep this order in sync with the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(withDismissButton.toString())
        parcel.writeInt(attemptsToShowManualAlert)
        parcel.writeString(withTorchFlash.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ManualAlertConfig> {
        override fun createFromParcel(parcel: Parcel): ManualAlertConfig {
            return ManualAlertConfig(parcel)
        }

        override fun newArray(size: Int): Array<ManualAlertConfig?> {
            return arrayOfNulls(size)
        }
    }
}
