package com.lordabex.onboarding.document

/**
 * Used to define the document side.
 */
enum class DocumentSide() {
    /**
     * Declaration order sets ordinal values; the parcels shown store names, not ordinals.
     */
    FRONT,
    BACK,
    INTERNAL,
    BOTH;

    /**
     * Lowercase keys for each side, including the combined BOTH value.
     */
    val value get() = when (this) {
        FRONT -> "front"
        BACK -> "back"
        INTERNAL -> "internal"
        BOTH -> "both"
    }
}
