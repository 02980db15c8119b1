/*
 * Holds the document type, side, issuing-country strings and version chosen for a capture, and is
 * Parcelable so it can travel in intents. The defaults are an ID card, both sides and the country
 * placeholder "SELECT".
 */
package com.lordabex.onboarding.api

import android.os.Parcel
import android.os.Parcelable

class DocumentConfig(
    val type: DocumentType = DocumentType.IDCARD,
    var side: DocumentSide = DocumentSide.BOTH,
    var issuingCountry: String = "SELECT",
    var selectedIssuingCountry: String = "",
    var docVersion: String = ""
) : Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them. Enum names go through valueOf, so
     * an unknown name throws, and a null string fails the !! check.
     */
    constructor(parcel: Parcel) : this(
        DocumentType.valueOf(parcel.readString()!!),
        DocumentSide.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(side.name)
        parcel.writeString(issuingCountry)
        parcel.writeString(selectedIssuingCountry)
        parcel.writeString(docVersion)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentConfig> {
        override fun createFromParcel(parcel: Parcel): DocumentConfig {
            return DocumentConfig(parcel)
        }

        override fun newArray(size: Int): Array<DocumentConfig?> {
            return arrayOfNulls(size)
        }
    }
}
