/*
 * Counts how often each of twelve CaptureFeedback values is passed to recordStatus, keyed by the
 * constant's name as a string. getCounts hands out the live map rather than a copy. reset replaces
 * that map with a new zeroed one instead of clearing it. So a map fetched before reset keeps its
 * old totals, while later recordStatus calls go only to the new map.
 */
package com.lordabex.onboarding.events.onboarding.Tools

import com.lordabex.onboarding.guide.CaptureFeedback

class DetectionsRegister {
    /**
     * Every key that recordStatus touches must be present here, because each branch reads with !!
     * and would throw if the key were absent. The key strings must match exactly across this map,
     * recordStatus and reset.
     */
    private var counts: HashMap<String, Int> = hashMapOf(
        "UX_RECT_OK" to 0,
        "UX_RECT_OK_EXCEPT_INCLINATION" to 0,
        "UX_INCORRECT_INCLINATION" to 0,
        "UX_RECT_TOO_FAR" to 0,
        "UX_RECT_TOO_CLOSE" to 0,
        "UX_RECT_OUT_OF_THE_MASK" to 0,
        "UX_MORE_THAN_ONE_FACE" to 0,
        "UX_FACE_DETECTED" to 0,
        "UX_NO_FACE_DETECTED" to 0,
        "UX_NO_TEXT_DETECTED" to 0,
        "UX_TEXT_WITHOUT_FACE" to 0,
        "UX_WRONG_YAW_ANGLE" to 0
    )
    /**
     * Each listed value adds one to its entry. For example, three UX_RECT_TOO_FAR calls on a fresh
     * register leave that entry at 3 and the other eleven at 0. Any CaptureFeedback value not
     * listed reaches the empty else branch and is not counted.
     */
    fun recordStatus(status: CaptureFeedback) {
        when (status) {
            CaptureFeedback.UX_RECT_OK ->    counts["UX_RECT_OK"] = counts["UX_RECT_OK"]!! + 1
            CaptureFeedback.UX_RECT_OK_EXCEPT_INCLINATION -> counts["UX_RECT_OK_EXCEPT_INCLINATION"] = counts["UX_RECT_OK_EXCEPT_INCLINATION"]!! + 1
            CaptureFeedback.UX_INCORRECT_INCLINATION ->    counts["UX_INCORRECT_INCLINATION"] = counts["UX_INCORRECT_INCLINATION"]!! + 1
            CaptureFeedback.UX_RECT_TOO_FAR ->    counts["UX_RECT_TOO_FAR"] = counts["UX_RECT_TOO_FAR"]!! + 1
            CaptureFeedback.UX_RECT_TOO_CLOSE -> counts["UX_RECT_TOO_CLOSE"] = counts["UX_RECT_TOO_CLOSE"]!! + 1
            CaptureFeedback.UX_RECT_OUT_OF_THE_MASK -> counts["UX_RECT_OUT_OF_THE_MASK"] = counts["UX_RECT_OUT_OF_THE_MASK"]!! + 1
            CaptureFeedback.UX_MORE_THAN_ONE_FACE -> counts["UX_MORE_THAN_ONE_FACE"] = counts["UX_MORE_THAN_ONE_FACE"]!! + 1
            CaptureFeedback.UX_FACE_DETECTED ->    counts["UX_FACE_DETECTED"] = counts["UX_FACE_DETECTED"]!! + 1
            CaptureFeedback.UX_NO_FACE_DETECTED -> counts["UX_NO_FACE_DETECTED"] = counts["UX_NO_FACE_DETECTED"]!! + 1
            CaptureFeedback.UX_NO_TEXT_DETECTED -> counts["UX_NO_TEXT_DETECTED"] = counts["UX_NO_TEXT_DETECTED"]!! + 1
            CaptureFeedback.UX_TEXT_WITHOUT_FACE -> counts["UX_TEXT_WITHOUT_FACE"] = counts["UX_TEXT_WITHOUT_FACE"]!! + 1
            CaptureFeedback.UX_WRONG_YAW_ANGLE -> counts["UX_WRONG_YAW_ANGLE"] = counts["UX_WRONG_YAW_ANGLE"]!! + 1
            else -> {}
        }
    }

    /**
     * Returns the same map object that recordStatus updates, so callers see, and can alter, counts
     * made after the call until reset swaps the map out.
     */
    fun getCounts(): HashMap<String, Int> {
        return counts
    }

    fun reset() {
        // Assigning a fresh map leaves any map already given out by getCounts untouched, still
        // holding its earlier totals.
        counts =  hashMapOf(
            "UX_RECT_OK" to 0,
            "UX_RECT_OK_EXCEPT_INCLINATION" to 0,
            "UX_INCORRECT_INCLINATION" to 0,
            "UX_RECT_TOO_FAR" to 0,
            "UX_RECT_TOO_CLOSE" to 0,
            "UX_RECT_OUT_OF_THE_MASK" to 0,
            "UX_MORE_THAN_ONE_FACE" to 0,
            "UX_FACE_DETECTED" to 0,
            "UX_NO_FACE_DETECTED" to 0,
            "UX_NO_TEXT_DETECTED" to 0,
            "UX_TEXT_WITHOUT_FACE" to 0,
            "UX_WRONG_YAW_ANGLE" to 0
        )
    }
}
