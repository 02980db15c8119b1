/*
 * Lists the onboarding stage kinds with snake_case strings; parcelled stages store the constant's
 * name rather than this string.
 */
package com.lordabex.onboarding.stages

enum class TypeStage(val string: String) {
    SELFIE("selfie"),
    SELFIE_WITH_CHALLENGE("selfie_with_challenge"),
    ID_CARD("id_card"),
    DRIVER_LICENSE("driver_license"),
    RESIDENCE_PERMIT("residence_permit"),
    PASSPORT("passport"),
    HEALTH_INSURANCE_CARD("health_insurance_card"),
    ANY_DOCUMENT("any_document"),
    OTHER_TRUSTED_DOCUMENT("other_trusted_document")
}
