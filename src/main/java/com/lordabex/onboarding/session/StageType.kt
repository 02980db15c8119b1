/*
 * Lists three stage kinds, each exposing a snake_case string through value; parse in
 * StageTypeResolver maps these strings back.
 */
package com.lordabex.onboarding.session

enum class StageType {
    ADD_SELFIE,
    AUTHENTICATE,
    ADD_SELFIE_WITH_DOC_CHALLENGE;

    val value: String
        get() {
            return when (this) {
                ADD_SELFIE -> "add_selfie"
                AUTHENTICATE -> "authenticate"
                ADD_SELFIE_WITH_DOC_CHALLENGE -> "add_selfie_with_doc_challenge"
            }
        }
}
