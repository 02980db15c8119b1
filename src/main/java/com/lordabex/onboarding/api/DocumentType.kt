package com.lordabex.onboarding.api

import java.io.Serializable

/**
 * Represents the type of document.
 */
enum class DocumentType : Serializable {

    /**
     * Declaration order matters wherever ordinal is used, so append new types at the end.
     */
    IDCARD, DRIVERLICENSE, PASSPORT, RESIDENCEPERMIT, HEALTHINSURANCECARD, DOCUMENT;

    /**
     * Returns a text description for this document type.
     */
    fun description(): String = when (this) {
        IDCARD -> "idcard"
        DRIVERLICENSE -> "driverlicense"
        PASSPORT -> "passport"
        RESIDENCEPERMIT -> "residencepermit"
        HEALTHINSURANCECARD -> "healthinsurancecard"
        DOCUMENT -> "document"
    }

    /**
     * Returns the snake_case names used in published events, which differ from description() for
     * multi-word types.
     */
    fun stringToEventDomain(): String = when (this) {
        IDCARD -> "id_card"
        DRIVERLICENSE -> "driver_license"
        PASSPORT -> "passport"
        RESIDENCEPERMIT -> "residence_permit"
        HEALTHINSURANCECARD -> "health_insurance_card"
        DOCUMENT -> "document"
    }

    /**
     * Unrecognized text, including "document", falls back to IDCARD, so
     * value(DOCUMENT.description()) does not round-trip.
     */
    companion object {
        /**
         * Creates a document type object from a text description.
         * @param value text description of the document type.
         */
        fun value(value: String): DocumentType = when (value) {
            "idcard" -> IDCARD
            "healthinsurancecard" -> HEALTHINSURANCECARD
            "driverlicense" -> DRIVERLICENSE
            "passport" -> PASSPORT
            "residencepermit" -> RESIDENCEPERMIT
            else -> IDCARD
        }
    }
}
