/*
 * Lists the document kinds and converts between them and two string forms: the lowercase key and
 * the snake_case remote name.
 */
package com.lordabex.onboarding.document

import java.io.Serializable

/**
 * Available document types.
 * You can parse the values from a String.
 */
enum class DocumentType: Serializable {
    IDCARD,
    DRIVERLICENSE,
    PASSPORT,
    RESIDENCEPERMIT,
    HEALTHINSURANCECARD,
    DOCUMENT;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "IDCARD", "document" and any unknown string all
         * return IDCARD. Because of this, DOCUMENT.key does not parse back to DOCUMENT.
         */
        fun parse(docTypeString: String): DocumentType {
            return when (docTypeString) {
                "idcard" -> DocumentType.IDCARD
                "healthinsurancecard" -> DocumentType.HEALTHINSURANCECARD
                "driverlicense" -> DocumentType.DRIVERLICENSE
                "passport" -> DocumentType.PASSPORT
                "residencepermit" -> DocumentType.RESIDENCEPERMIT
                else -> DocumentType.IDCARD
            }
        }
    }

    val key get() = when (this) {
        IDCARD -> "idcard"
        DRIVERLICENSE -> "driverlicense"
        PASSPORT -> "passport"
        RESIDENCEPERMIT -> "residencepermit"
        HEALTHINSURANCECARD -> "healthinsurancecard"
        DOCUMENT -> "document"
    }

    /**
     * Separates words with underscores, for example "driver_license", whereas key joins them as
     * "driverlicense".
     */
    fun getRemoteName() = when (this) {
        IDCARD -> "id_card"
        DRIVERLICENSE -> "driver_license"
        PASSPORT -> "passport"
        RESIDENCEPERMIT -> "residence_permit"
        HEALTHINSURANCECARD -> "health_insurance_card"
        DOCUMENT -> "document"
    }
}
