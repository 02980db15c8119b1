/*
 * Counts failed document-capture attempts and server response codes, then decides when to
 * interrupt capture and which message to show. Callers pass each response code to updateCounter
 * and change the public counters themselves, and the isNecessary* checks compare those counts
 * against fixed thresholds. When an alert is due, feedbackToShow reduces the counters to one
 * AddDocumentFeedback value. getMessageToShow then turns that value into a localized title and
 * description. All state lives in this instance's mutable counters.
 */
package com.lordabex.onboarding.utils

import android.content.Context
import com.lordabex.onboarding.R
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentType
import java.util.Locale

internal class AddDocumentFeedbackManager {

    /**
     * Nothing in this class increments the public counters, so the caller must.
     * isNecessaryFeedback compares notDetectedDocument and detectionError against the limits
     * below.
     */
    var notDetectedDocument = 0
    /**
     * The limits are exclusive: feedback fires on the 41st undetected document or the 6th
     * detection error.
     */
    private val maxNotDetectedDocument = 40
    private val maxDetectionError = 5
    var connexionErrorCount = 0
    var unknownServerErrorCount = 0
    var detectionError = 0
    /**
     * Counts every 211–214 response together, and isNecessaryToShowAlert reads this count.
     */
    private var knownServerErrorCount = 0
    private var needsMoreImagesCount = 0
    private var codeNotDetectedCount = 0
    private var codeNotExtractedCount = 0
    private var docUnmatchedCount = 0
    private var wrongDocCount = 0
    /**
     * Codes 211–214 raise their own counter and the shared known-error count. Code 206 raises only
     * needsMoreImagesCount, so it never counts toward isNecessaryToShowAlert. Any other code is
     * ignored.
     */
    fun updateCounter(responseCode: Int){
        when(responseCode){
            211 -> {
                codeNotDetectedCount += 1
                knownServerErrorCount += 1
            }
            212 -> {
                codeNotExtractedCount += 1
                knownServerErrorCount += 1
            }
            213 -> {
                docUnmatchedCount += 1
                knownServerErrorCount += 1
            }
            214 -> {
                wrongDocCount += 1
                knownServerErrorCount += 1
            }
            206 -> {
                needsMoreImagesCount += 1
            }
        }
    }

    /**
     * needsMoreImagesCount, connexionErrorCount and unknownServerErrorCount are left untouched, so
     * they keep accumulating across resets.
     */
    fun resetCounters() {
        notDetectedDocument = 0
        detectionError = 0
        knownServerErrorCount = 0
        codeNotDetectedCount = 0
        codeNotExtractedCount = 0
        docUnmatchedCount = 0
        wrongDocCount = 0
    }
    /**
     * A true result also clears the counters through resetCounters, so two calls in a row return
     * true and then false.
     */
    fun isNecessaryFeedback() =
        if (notDetectedDocument > maxNotDetectedDocument || detectionError > maxDetectionError) {
            resetCounters()
            true
        }  else {
            false
        }

    fun feedbackToShow(docType: DocumentType, docSide: DocumentSide, docCountry: String): AddDocumentFeedback {
        var option = AddDocumentFeedback.TIMEOUT

        // When no server problem has been recorded, the alert is attributed to the capture timing
        // out.
        if (needsMoreImagesCount + codeNotDetectedCount + codeNotExtractedCount + docUnmatchedCount + wrongDocCount == 0) {
            return AddDocumentFeedback.TIMEOUT
        } else if (needsMoreImagesCount >= 2) {
            return AddDocumentFeedback.POOR_QUALITY
        } else if (wrongDocCount >= 1) {
            return AddDocumentFeedback.WRONG_DOC
        } else {
            val problems = listOf(
                Pair(211, codeNotDetectedCount),
                Pair(212, codeNotExtractedCount),
                Pair(213, docUnmatchedCount),
                Pair(214, wrongDocCount)
            )
            // On ties, maxByOrNull keeps the first pair, so list order decides. Counts of 211→1
            // and 212→1 give MISSING_MRZ. If only a single 206 was seen, every count here is 0 and
            // 211 still wins.
            val maxErrorCode = problems.maxByOrNull { it.second }?.first

            when (maxErrorCode) {
                211 -> {
                    option = AddDocumentFeedback.MISSING_MRZ
                }
                212 -> {
                    option = AddDocumentFeedback.POOR_QUALITY
                }
                213 -> {
                    option = AddDocumentFeedback.TEMPLATE_UNMATCHED
                }
                214 -> {
                    option = AddDocumentFeedback.WRONG_DOC
                }
                215 -> {
                    option = if (docType === DocumentType.RESIDENCEPERMIT && docCountry == "ESP" && docSide === DocumentSide.FRONT) AddDocumentFeedback.WRONG_DOC_MISSING_FACE else AddDocumentFeedback.POOR_QUALITY
                }
                216 -> {
                    option = AddDocumentFeedback.WRONG_SIDE
                }
            }
        }
        return option
    }
    /**
     * Returns (title, description) resolved from the context's string resources. The document type
     * is lowercased with Locale.ROOT so the result does not depend on the device locale. The
     * country code is passed through translateCountryName before being placed in the text.
     */
    fun getMessageToShow(
        context: Context,
        docType: DocumentType,
        docSide: DocumentSide,
        docCountry: String,
        addDocumentFeedback: AddDocumentFeedback
    ): Pair<String, String> {
        var title = ""
        var description = ""
        when (addDocumentFeedback) {
            AddDocumentFeedback.TIMEOUT -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_timeout)
                description = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_timeout)
            }
            AddDocumentFeedback.MISSING_MRZ -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_generic_problem)
                // Passports get dedicated text. Other types reuse the generic-problem message with
                // the type and country filled in.
                description = if (docType === DocumentType.PASSPORT) {
                    context.getString(R.string.onboarding_doc_capturer_alert_subtitle_passport_missing_mrz)
                } else {
                    context.getString(
                        R.string.onboarding_doc_capturer_alert_subtitle_generic_problem,
                        InternationalizationUtils.documentTypeToAndroidString(context, docType).lowercase(Locale.ROOT),
                        InternationalizationUtils.translateCountryName(docCountry, context),
                    )
                }
            }
            AddDocumentFeedback.POOR_QUALITY -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_poor_quality)
                description = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_poor_quality)
            }
            AddDocumentFeedback.TEMPLATE_UNMATCHED -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_generic_problem)
                description = context.getString(
                    R.string.onboarding_doc_capturer_alert_subtitle_generic_problem,
                    InternationalizationUtils.documentTypeToAndroidString(context, docType).lowercase(Locale.ROOT),
                    InternationalizationUtils.translateCountryName(docCountry, context),
                )
            }
            AddDocumentFeedback.WRONG_DOC -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_wrong_doc)
                description = context.getString(
                    R.string.onboarding_doc_capturer_alert_subtitle_wrong_doc,
                    InternationalizationUtils.documentTypeToAndroidString(context, docType).lowercase(Locale.ROOT),
                    InternationalizationUtils.translateCountryName(docCountry, context),
                )
            }
            AddDocumentFeedback.WRONG_DOC_MISSING_FACE -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_wrong_doc)
                description = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_wrong_doc_residencepermit_esp)
            }
            AddDocumentFeedback.WRONG_SIDE -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_wrong_side)
                description = context.getString(
                    R.string.onboarding_doc_capturer_alert_subtitle_wrong_side,
                    InternationalizationUtils.documentSideToAndroidString(context, docSide, docType).lowercase(Locale.ROOT)
                )
            }
        }
        return Pair(title, description)
    }
    /**
     * True once three or more 211–214 responses have arrived since the last reset.
     */
    fun isNecessaryToShowAlert(): Boolean = knownServerErrorCount >= 3

    fun isNecessaryShowConnexionErrorAlertView(): Boolean = connexionErrorCount >= 3

    fun isNecessaryShowServerErrorAlertView(): Boolean = unknownServerErrorCount >= 3
}
