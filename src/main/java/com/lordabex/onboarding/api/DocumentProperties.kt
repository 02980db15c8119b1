/*
 * Describes how a document kind is captured: aspect ratios per side, where the face appears, which
 * sides exist, and whether orientation buttons are needed. parse fills it from a JSON description
 * of versions. The Parcelable members move it between components, writing booleans as strings and
 * sides as names.
 */
package com.lordabex.onboarding.api

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * Only the TD1 value serves as a default here, both for the constructor and for parse.
 */
const val aspectRatioIsoTd1 = 0.64f
const val aspectRatioIsoTd2 = 0.704f
const val aspectRatioIsoTd3 = 0.704f

class DocumentProperties(
    var docType: DocumentType = DocumentType.IDCARD,
    var issuingCountry: String = "",
    var documentVersions: Array<String> = arrayOf(),
    var frontAspectRatio: Float = aspectRatioIsoTd1,
    var backAspectRatio: Float = aspectRatioIsoTd1,
    var frontNeedsOrientationButtons: Boolean = false,
    var backNeedsOrientationButtons: Boolean = false,
    var faceInFront: Boolean = true,
    var faceInBack: Boolean = false,
    var documentSides: ArrayList<DocumentSide> = ArrayList()
) : Parcelable {

    /**
     * documentSides is read back from the parcel by side name.
     */
    constructor(parcel: Parcel) : this(
        DocumentType.valueOf(parcel.readString()!!),
        parcel.readString()!!,
        parcel.createStringArray()!!,
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString()!!.toBoolean(),
        parcel.readString()!!.toBoolean(),
        parcel.readString()!!.toBoolean(),
        parcel.readString()!!.toBoolean(),
        parcel.createStringArray()!!.mapTo(ArrayList()) { DocumentSide.valueOf(it) }
    )

    /**
     * Appends to documentVersions and documentSides without clearing them, so calling it twice on
     * one object accumulates duplicate entries.
     */
    fun parse(docPropertiesJSON: JSONObject) {
        // Uses get with a cast, so a missing key throws JSONException and a non-string value
        // throws ClassCastException.
        docType = DocumentType.value(docPropertiesJSON.get("document_type") as String)
        issuingCountry = docPropertiesJSON.get("issuing_country") as String
        frontAspectRatio = docPropertiesJSON.optDouble("default_front_aspect_ratio", aspectRatioIsoTd1.toDouble()).toFloat()
        backAspectRatio = docPropertiesJSON.optDouble("default_back_aspect_ratio", aspectRatioIsoTd1.toDouble()).toFloat()

        val frontsAspectRatio = ArrayList<Float>()
        val backsAspectRatio = ArrayList<Float>()

        val versionsJSON = docPropertiesJSON.getJSONObject("versions")

        val keyVersions = versionsJSON.keys()
        while (keyVersions.hasNext()) {
            val version = keyVersions.next()

            documentVersions += version

            val versionJSON = versionsJSON.getJSONObject(version)
            val frontJSON = versionJSON.optJSONObject("front")
            val backJSON = versionJSON.optJSONObject("back")

            // Adds one entry per side for each version, so two versions with both sides yield
            // FRONT, BACK, FRONT, BACK.
            if (frontJSON != null)
                documentSides.add(DocumentSide.FRONT)
            if (backJSON != null)
                documentSides.add(DocumentSide.BACK)

            if (frontJSON != null) {
                frontsAspectRatio.add(frontJSON.getDouble("aspect_ratio").toFloat())
                // faceInFront becomes false if any version's front sets has_face to false, where a
                // missing key counts as true. faceInBack becomes true if any back sets it to true,
                // where a missing key counts as false.
                if(!frontJSON.optBoolean("has_face",true))
                    faceInFront = false
            }
            if (backJSON != null) {
                backsAspectRatio.add(backJSON.getDouble("aspect_ratio").toFloat())
                if(backJSON.optBoolean("has_face"))
                    faceInBack = true
            }
        }

        // True only when versions disagree on orientation: ratios 0.64 and 1.5 give true, 0.64 and
        // 0.704 give false. With no front sides, the flag keeps its previous value.
        if (frontsAspectRatio.isNotEmpty())
            frontNeedsOrientationButtons =
                frontsAspectRatio.any { it >= 1f } && frontsAspectRatio.any { it < 1f }

        if (backsAspectRatio.isNotEmpty())
            backNeedsOrientationButtons =
                backsAspectRatio.any { it >= 1f } && backsAspectRatio.any { it < 1f }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(docType.name)
        parcel.writeString(issuingCountry)
        parcel.writeStringArray(documentVersions)
        parcel.writeFloat(frontAspectRatio)
        parcel.writeFloat(backAspectRatio)
        parcel.writeString(frontNeedsOrientationButtons.toString())
        parcel.writeString(backNeedsOrientationButtons.toString())
        parcel.writeString(faceInFront.toString())
        parcel.writeString(faceInBack.toString())
        parcel.writeStringArray(documentSides.map { it.name }.toTypedArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentProperties> {
        override fun createFromParcel(parcel: Parcel): DocumentProperties {
            return DocumentProperties(parcel)
        }

        override fun newArray(size: Int): Array<DocumentProperties?> {
            return arrayOfNulls(size)
        }
    }
}
