/*
 * Outcomes of checking a frame for face and text presence, placement, distance, inclination and
 * count.
 */
package com.lordabex.onboarding.guide;

public enum CaptureFeedback {
	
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
