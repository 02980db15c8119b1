package com.lordabex.onboarding.document

import android.os.Parcel
import android.os.Parcelable

/**
 * Used to restrict the document type and side that can be captured. By default, the selection will be for an ID CARD and both sides.
 * The issuing country also could be restricted.
 * @param type [DocumentType] of the document selection. Default: [DocumentType.IDCARD].
 * @param side [DocumentSide] of the document selection. Default: [DocumentSide.BOTH].
 * @param issuingCountry Country where the document is request to be issued and user must be from. Default: "SELECT".
 * @param selectedIssuingCountry Internal param stores the country selected by the user. Default: "".
 * @param docVersion Internal param stores the document version. Default: "".
 * @see [DocumentType]
 * @see [DocumentSide]
 */
class DocumentSelection(
    val type: DocumentType = DocumentType.IDCARD,
    var side: DocumentSide = DocumentSide.BOTH,
    val issuingCountry: String = "SELECT",
    var selectedIssuingCountry: String = "",
    val docVersion: String = ""
) : Parcelable {

    /**
     * Fields are read back in the exact order writeToParcel writes them; changing one order
     * without the other shifts every value. valueOf throws if the stored name matches no enum
     * constant.
     */
    constructor(parcel: Parcel) : this(
        DocumentType.valueOf(parcel.readString()!!),
        DocumentSide.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * Enums are written by name, so renaming a constant breaks parcels that were written before
     * the rename.
     */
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

    companion object CREATOR : Parcelable.Creator<DocumentSelection> {
        override fun createFromParcel(parcel: Parcel): DocumentSelection {
            return DocumentSelection(parcel)
        }

        override fun newArray(size: Int): Array<DocumentSelection?> {
            return arrayOfNulls(size)
        }
    }
}
