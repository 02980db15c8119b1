package com.lordabex.onboarding.di

/**
 * Utility class to manage RECT_OK status so we can manage inclination recommendations
 */
internal class InclinationManager {

    var rectOkCounter = 0
    var rectOkExceptInclinationCounter = 0

    fun resetRectOkExceptInclinationCounter() {
        rectOkExceptInclinationCounter = 0
    }

    /**
     * Grows by one per call with no upper limit; only the reset puts it back to zero.
     */
    fun updateRectOkExceptInclinationCounter() {
        ++rectOkExceptInclinationCounter
    }

    fun resetRectOkCounter() {
        rectOkCounter = 0
    }
}
