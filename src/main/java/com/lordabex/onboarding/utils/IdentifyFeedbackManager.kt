/*
 * Counts detection, server and connection failures and decides which feedback to show. Callers
 * raise the public counters or call update(), then ask feedbackToShow(), which picks one outcome
 * by fixed priority and clears the counters in the timeout, unaccepted and unidentified cases.
 */
package com.lordabex.onboarding.utils

/**
 * Class in charge of controlling the moment in which a feedback is displayed to the user if
 * the identification process is taking too long
 */
internal class IdentifyFeedbackManager {
    var notDetectedDocument = 0
    var detectionError = 0
    var unknownServerErrorCount = 0
    var connexionErrorCount = 0
    private var unidentifiedDocumentCount = 0
    private var unacceptedDocumentCount = 0
    private val maxNotDetectedDocument = 40
    private val maxDetectionError = 5
    var attempsToShowManualAlert = 2
    /**
     * reset() leaves this alone, so it keeps growing across rounds of feedback.
     */
    var numberTimesOfFeedbackShowed = 0

    /**
     * Code 211 feeds the unidentified counter, 212 the unaccepted one, and any other code counts
     * as an unknown server error.
     */
    fun update(responseCode: Int) {
        when (responseCode) {
            211 -> unidentifiedDocumentCount++
            212 -> unacceptedDocumentCount++
            else -> unknownServerErrorCount++
        }
    }

    fun reset() {
        notDetectedDocument = 0
        detectionError = 0
        unknownServerErrorCount = 0
        connexionErrorCount = 0
        unidentifiedDocumentCount = 0
        unacceptedDocumentCount = 0
    }

    /**
     * Matches only the timeout branch of feedbackToShow(): true from 41 undetected documents or 6
     * detection errors.
     */
    val isNecessaryFeedback: Boolean
        get() {
            return notDetectedDocument > maxNotDetectedDocument || detectionError > maxDetectionError
        }

    fun feedbackToShow(): IdentifyFeedback {

        when {
            notDetectedDocument > maxNotDetectedDocument || detectionError > maxDetectionError -> {
                reset()
                // With attempsToShowManualAlert at 2, the first feedback makes the count 1 and
                // gives TIMEOUT; the second makes it 2 and gives TIMEOUT_WITH_MANUAL, as does
                // every later one.
                return when (++numberTimesOfFeedbackShowed < attempsToShowManualAlert) {
                        true -> IdentifyFeedback.TIMEOUT
                        false -> IdentifyFeedback.TIMEOUT_WITH_MANUAL
                }
            }
            unacceptedDocumentCount >= 1 -> {
                reset()
                return when (++numberTimesOfFeedbackShowed < attempsToShowManualAlert) {
                        true -> IdentifyFeedback.UNACCEPTED_DOCUMENT
                        false -> IdentifyFeedback.UNACCEPTED_DOCUMENT_WITH_MANUAL
                }
            }
            unidentifiedDocumentCount >= 3 -> {
                reset()
                return when (++numberTimesOfFeedbackShowed < attempsToShowManualAlert) {
                        true -> IdentifyFeedback.UNIDENTIFIED_DOCUMENT
                        false -> IdentifyFeedback.UNIDENTIFIED_DOCUMENT_WITH_MANUAL
                }
            }
            // These two cases neither reset counters nor raise numberTimesOfFeedbackShowed, so
            // they repeat on each call until reset() runs.
            unknownServerErrorCount >= 3 -> {
                return IdentifyFeedback.SERVER_ERROR
            }
            connexionErrorCount >= 3 -> {
                return IdentifyFeedback.CONNECTION_ERROR
            }
            else -> return IdentifyFeedback.NOT_FEEDBACK
        }

    }


}
