/*
 * Tallies capture problems and turns them into a FeedbackReason. Callers raise shift and tilt and
 * call countError, then nextFeedback checks the thresholds in a fixed priority order. Timeout,
 * unaccepted and unidentified results reset the counts and use up a retry, and once two retries
 * are used the _WITH_MANUAL variant is returned.
 */
package com.lordabex.onboarding.analysis

internal class FeedbackCounter{

    internal var shift = 0
    internal var tilt = 0

    /**
     * Limits are exclusive: shift 40 and tilt 5 are still in range, while 41 and 6 are out of
     * range.
     */
    private val maxShift = 40
    private val maxTilt = 5
    private var serverErrors = 0
    private var connectionErrors = 0
    private var unidentifiedErrors = 0
    private var unacceptedErrors = 0
    /**
     * reset() does not clear retries, so the first timeout gives TIMEOUT (retries 1) and every
     * later one gives TIMEOUT_WITH_MANUAL.
     */
    private var retries = 0
    private var maxRetries = 2

    fun nextFeedback(): FeedbackReason {
        if (shift > maxShift || tilt > maxTilt) {
            reset()
            retries++
            return if (retries < maxRetries) {
                FeedbackReason.TIMEOUT
            }
            else{
                FeedbackReason.TIMEOUT_WITH_MANUAL
            }
        }

        // A single unaccepted error is enough, while unidentified errors need three; a timeout is
        // checked first and wins when both hold.
        if (unacceptedErrors >= 1) {
            reset()
            retries++
            return if (retries < maxRetries) {
                FeedbackReason.UNACCEPTED_DOCUMENT
            }
            else{
                FeedbackReason.UNACCEPTED_DOCUMENT_WITH_MANUAL
            }
        }

        if (unidentifiedErrors >= 3) {
            reset()
            retries++
            return if (retries < maxRetries) {
                FeedbackReason.UNIDENTIFIED_DOCUMENT
            }
            else{
                FeedbackReason.UNIDENTIFIED_DOCUMENT_WITH_MANUAL
            }
        }

        // Server and connection results neither reset the counts nor use a retry, so they repeat
        // on each call until reset() is called.
        if (serverErrors >= 3) {
            return FeedbackReason.SERVER_ERROR
        }

        if (connectionErrors >= 3) {
            return FeedbackReason.CONNECTION_ERROR
        }

        return FeedbackReason.NOT_FEEDBACK
    }

    fun isOutOfRange(): Boolean{
        return shift > maxShift || tilt > maxTilt
    }

    fun reset(){
        shift = 0
        tilt = 0
        serverErrors = 0
        connectionErrors = 0
        unidentifiedErrors = 0
        unacceptedErrors = 0
    }

    // 211: unidentified document, 212: unaccepted document, anything else counts as a server error
    fun countError(errorCode: Int) {
        when (errorCode) {
            211 -> unidentifiedErrors++
            212 -> unacceptedErrors++
            else -> serverErrors++
        }
    }
}
