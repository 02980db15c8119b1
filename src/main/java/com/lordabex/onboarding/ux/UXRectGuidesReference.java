package com.lordabex.onboarding.ux;

/**
 * Enum used as a guide. It's needed to maintain the logic flow.
 */
public enum UXRectGuidesReference {
    /**
     * The order of these constants is kept; code outside this enum may rely on their ordinal
     * positions.
     */
    UX_RECT_OK,
    UX_RECT_OK_EXCEPT_INCLINATION,
    UX_INCORRECT_INCLINATION,
    UX_RECT_TOO_FAR,
    UX_RECT_TOO_CLOSE,
    UX_RECT_OUT_OF_THE_MASK,
    UX_MORE_THAN_ONE_FACE,
    UX_FACE_DETECTED,
    UX_NO_FACE_DETECTED,
    UX_NO_TEXT_DETECTED,
    UX_TEXT_WITHOUT_FACE,
    UX_WRONG_YAW_ANGLE
}
