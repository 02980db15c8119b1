/*
 * The sides of a document, each with the lowercase name returned by description.
 */
package com.lordabex.onboarding.api

enum class DocumentSide {
    FRONT,
    BACK,
    INTERNAL,
    BOTH;

    fun description(): String {
        return when(this){
            FRONT -> "front"
            BACK -> "back"
            INTERNAL -> "internal"
            BOTH -> "both"
        }
    }
}
