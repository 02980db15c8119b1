/*
 * Names three selfie process kinds and maps each to and from a fixed lowercase string, with
 * description() giving the string.
 */
package com.lordabex.onboarding.config

enum class TypeSelfieProcess {
    ADD_SELFIE,
    AUTHENTICATE,
    ADD_SELFIE_WITH_DOC_CHALLENGE;

    fun description(): String {
        return when(this) {
            ADD_SELFIE -> "add_selfie"
            AUTHENTICATE -> "authenticate"
            ADD_SELFIE_WITH_DOC_CHALLENGE -> "add_selfie_with_doc_challenge"
        }
    }
}

/**
 * Reverses description(); any unrecognised string, including the empty string, falls back to
 * ADD_SELFIE rather than failing.
 */
fun stringToTypeSelfieProcess(type: String) : TypeSelfieProcess {
    when(type) {
        "add_selfie" -> {
            return TypeSelfieProcess.ADD_SELFIE
        }
        "authenticate" -> {
            return TypeSelfieProcess.AUTHENTICATE
        }
        "add_selfie_with_doc_challenge" -> {
            return TypeSelfieProcess.ADD_SELFIE_WITH_DOC_CHALLENGE
        }
        else -> return TypeSelfieProcess.ADD_SELFIE
    }
}
