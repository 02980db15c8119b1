/*
 * Holds the capture settings for one document type and country: which document versions exist,
 * which sides they have, each side's default aspect ratio, whether a face is expected on each side
 * and whether a side's versions mix orientations. It starts from constructor defaults, and
 * loadFromJson then overwrites or accumulates values from a properties JSON object. The result is
 * passed between Android components as a Parcelable, so writeToParcel and the parcel constructor
 * must read and write the same fields in the same order.
 */
package com.lordabex.onboarding.document

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

class DocumentConfig(
    docType: DocumentType = DocumentType.IDCARD,
    issuingCountry: String = "",
    documentVersions: Array<String> = arrayOf(),
    defaultFrontAspectRatio: Float = 0.64f,
    defaultBackAspectRatio: Float = 0.64f,
    frontMixedOrientation: Boolean = false,
    backMixedOrientation: Boolean = false,
    frontHasFace: Boolean = true,
    backHasFace: Boolean = false,
    documentSides: ArrayList<DocumentSide> = arrayListOf()
) : Parcelable {

    var docType = docType
        private set
    var issuingCountry = issuingCountry
        private set
    var documentVersions = documentVersions
        private set

    var defaultFrontAspectRatio = defaultFrontAspectRatio
        private set
    var defaultBackAspectRatio = defaultBackAspectRatio
        private set
    var frontMixedOrientation = frontMixedOrientation
        private set
    var backMixedOrientation = backMixedOrientation
        private set
    var frontHasFace = frontHasFace
        private set
    /**
     * Has no public getter, so outside this class the value is seen only through the parcel.
     */
    private var backHasFace = backHasFace

    /**
     * The list passed to the constructor is kept as is, not copied, and loadFromJson appends to
     * it.
     */
    val documentSides: ArrayList<DocumentSide> = documentSides

    /**
     * documentSides is read back from the parcel by side name. Booleans travel as strings and
     * are parsed with toBoolean, so anything other than "true" becomes false.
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
     * Reads the document properties from JSON. A side has mixed orientation when its versions
     * have both aspect ratios of at least 1 and below 1.
     */
    @Throws(JSONException::class)
    fun loadFromJson(docPropertiesJSON: JSONObject) {
        // "document_type" and "issuing_country" are required, and a missing key makes the JSON
        // lookup throw JSONException. Unrecognised type strings become IDCARD through
        // DocumentType.parse.
        this.docType = DocumentType.parse(docPropertiesJSON["document_type"] as String)
        this.issuingCountry = docPropertiesJSON["issuing_country"] as String
        // Both default ratios fall back to 0.64 when their keys are absent.
        this.defaultFrontAspectRatio =
            docPropertiesJSON.optDouble("default_front_aspect_ratio", 0.64).toFloat()
        this.defaultBackAspectRatio =
            docPropertiesJSON.optDouble("default_back_aspect_ratio", 0.64).toFloat()

        val frontAspectRatios = arrayListOf<Float>()
        val backAspectRatios = arrayListOf<Float>()

        val versionsJSON = docPropertiesJSON.getJSONObject("versions")
        val keys = versionsJSON.keys()

        // Nothing is cleared beforehand, so a second call appends its versions and sides to those
        // already held.
        while (keys.hasNext()) {
            val version = keys.next();
            // Array plus builds a new array with the key appended, so the property is reassigned
            // on every version.
            this.documentVersions += version
            val version_data = versionsJSON.getJSONObject(version)
            val front = version_data.optJSONObject("front")
            val back = version_data.optJSONObject("back")

            // One entry is added per version that has the side, so two versions with a front give
            // FRONT twice.
            if (front != null) {
                this.documentSides.add(DocumentSide.FRONT)
            }
            if (back != null) {
                this.documentSides.add(DocumentSide.BACK)
            }

            if (front != null) {
                frontAspectRatios.add(front.getDouble("aspect_ratio").toFloat())
                // A missing "has_face" counts as true here. One version with false clears
                // frontHasFace, and no later version sets it back.
                if (!front.optBoolean("has_face", true)) {
                    this.frontHasFace = false
                }
            }
            if (back != null) {
                backAspectRatios.add(back.getDouble("aspect_ratio").toFloat())
                // For the back, a missing "has_face" counts as false, and any one version with
                // true sets backHasFace.
                if (back.optBoolean("has_face", false)) {
                    this.backHasFace = true
                }
            }
        }

        // For example, front ratios 0.64 and 1.42 give mixed orientation, while 0.64 alone gives
        // false. With no front data, the earlier value stays.
        if (frontAspectRatios.isNotEmpty()) {
            val hasSquareOrLarger = frontAspectRatios.any { ratio -> ratio >= 1.0f }
            val hasSmaller = frontAspectRatios.any { ratio -> ratio < 1.0f }
            this.frontMixedOrientation = hasSquareOrLarger && hasSmaller
        }
        if (backAspectRatios.isNotEmpty()) {
            val hasSquareOrLarger = backAspectRatios.any { ratio -> ratio >= 1.0f }
            val hasSmaller = backAspectRatios.any { ratio -> ratio < 1.0f }
            this.backMixedOrientation = hasSquareOrLarger && hasSmaller
        }
    }

    /**
     * Booleans are written as strings so the parcel constructor can read them back with toBoolean.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(docType.name)
        parcel.writeString(issuingCountry)
        parcel.writeStringArray(documentVersions)
        parcel.writeFloat(defaultFrontAspectRatio)
        parcel.writeFloat(defaultBackAspectRatio)
        parcel.writeString(frontMixedOrientation.toString())
        parcel.writeString(backMixedOrientation.toString())
        parcel.writeString(frontHasFace.toString())
        parcel.writeString(backHasFace.toString())
        parcel.writeStringArray(documentSides.map { it.name }.toTypedArray())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this to rebuild instances from a parcel through the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<DocumentConfig> {
        override fun createFromParcel(parcel: Parcel): DocumentConfig {
            return DocumentConfig(parcel)
        }

        override fun newArray(size: Int): Array<DocumentConfig?> {
            return arrayOfNulls(size)
        }
    }
}
