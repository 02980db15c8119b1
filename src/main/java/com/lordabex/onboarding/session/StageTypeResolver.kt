/*
 * Turns a snake_case stage string into a StageType, and any unrecognized string, empty included,
 * yields ADD_SELFIE.
 */
@file:JvmName("StageTypeResolver")

package com.lordabex.onboarding.session

fun parse(type: String): StageType {
    return when (type) {
        "add_selfie" -> StageType.ADD_SELFIE
        "add_selfie_with_doc_challenge" -> StageType.ADD_SELFIE_WITH_DOC_CHALLENGE
        "authenticate" -> StageType.AUTHENTICATE
        else -> StageType.ADD_SELFIE // Default value
    }
}
