/*
 * Compile-time limits on how many errors of each kind, and how many feedback displays, document
 * capture allows: one for timeout feedback and for each unaccepted-document count, three for the
 * rest.
 */
package com.lordabex.onboarding

class DocumentCaptureConfig {
    companion object {
        const val maxNumberOfConnectionErrors: Int = 3
        const val maxNumberOfKnownServerErrors: Int = 3
        const val maxNumberOfUnknownServerErrors: Int = 3
        const val maxNumberOfTimeoutFeedbackShowed: Int = 1
        const val maxNumberOfUnacceptedDocumentErrors: Int = 1
        const val maxNumberOfUnacceptedDocumentFeedbackShowed: Int = 1
        const val maxNumberOfUnidentifiedDocumentErrors: Int = 3
    }
}
