/*
 * Lists the kinds of verification a stage can represent, each tied to the lowercase string it is
 * known by.
 */
package com.lordabex.onboarding.stage

enum class DocumentType(val value: String) {
    SELFIE("selfie"),

    SELFIE_WITH_CHALLENGE("selfie_with_challenge"),

    ID_CARD("id_card"),

    DRIVER_LICENSE("driver_license"),

    RESIDENCE_PERMIT("residence_permit"),

    PASSPORT("passport"),

    HEALTH_INSURANCE_CARD("health_insurance_card"),

    ANY_DOCUMENT("any_document"),

    OTHER_TRUSTED_DOCUMENT("other_trusted_document")
    ;
}
