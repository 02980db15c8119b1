package com.lordabex.onboarding.api

import android.os.Parcel
import android.os.Parcelable

/**
 * Config for the document stage.
 */
class DocumentStageConfig(

    /**
     * Whether the dismiss button should be displayed.
     */
    var withDismissButton: Boolean = false,

    /**
     * Number of attempts before the manual alert is shown.
     */
    var attemptsToShowManualAlert: Int = 2,

    /**
     * Whether the torch flash should be enabled.
     */
    var withTorchFlash: Boolean = false,
) : Parcelable {

    /**
     * Creates a document stage config object from a parcel of data.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!.toBoolean(),
        parcel.readInt(),
        parcel.readString()!!.toBoolean()
    )

    /**
     * Fields are written in constructor order and the parcel constructor reads them back in that
     * same order, so reordering either side breaks unparcelling. Booleans travel as strings and
     * are parsed with toBoolean.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(withDismissButton.toString())
        parcel.writeInt(attemptsToShowManualAlert)
        parcel.writeString(withTorchFlash.toString())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks up that static field to rebuild the
     * object from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<DocumentStageConfig> {
        override fun createFromParcel(parcel: Parcel): DocumentStageConfig {
            return DocumentStageConfig(parcel)
        }

        override fun newArray(size: Int): Array<DocumentStageConfig?> {
            return arrayOfNulls(size)
        }
    }
}
