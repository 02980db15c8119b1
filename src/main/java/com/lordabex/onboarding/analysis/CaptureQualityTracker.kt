/*
 * Counts capture failures reported as numeric result codes and turns them into one
 * CaptureFeedback, then into a localized title and subtitle pair. Callers send codes to
 * recordFeedback, ask determineFeedback for a category once an attempt ends, and pass that
 * category to feedbackMessage for the text. Callers set the public blur, glare, tilt and edge
 * counters, since nothing in this class increments them; shouldReset and the limit checks read
 * them.
 */
package com.lordabex.onboarding.analysis

import android.annotation.SuppressLint
import android.content.Context
import com.lordabex.onboarding.StringIds
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType

class CaptureQualityTracker {
    var blurCount = 0
    var glareCount = 0
    var tiltCount = 0
    var edgeCount = 0
    private var retryCount = 0
    private var unknownCount = 0

    private var missingMrzCount = 0
    private var invalidDocCount = 0
    private var templateCount = 0
    private var wrongSideCount = 0

    /**
     * shouldReset fires only when a counter strictly exceeds these, so at 41 blur or 6 glare
     * events.
     */
    private val maxBlur = 40
    private val maxGlare = 5

    fun determineFeedback(
        docType: DocumentType,
        docSide: DocumentSide,
        docCountry: String
    ): CaptureFeedback {
        // Only result-code failures count here; blur, glare, tilt and edge events never affect the
        // outcome, so with none recorded the attempt ends as TIMEOUT.
        val totalFailures =
            unknownCount + missingMrzCount + invalidDocCount + templateCount + wrongSideCount

        if (totalFailures == 0) {
            return CaptureFeedback.TIMEOUT
        }

        // Two code-206 reports override the other counts: 2 unknown plus 5 missing-MRZ gives
        // POOR_QUALITY.
        if (unknownCount >= 2) {
            return CaptureFeedback.POOR_QUALITY
        }

        // One wrong-side report beats any larger missing-MRZ, invalid-doc or template count.
        if (wrongSideCount >= 1) {
            return CaptureFeedback.WRONG_DOC
        }

        // Result code with the highest count
        val dominantFailure = listOf(
            211 to missingMrzCount,
            212 to invalidDocCount,
            213 to templateCount,
            214 to wrongSideCount
        ).maxByOrNull { it.second }?.first

        // maxByOrNull keeps the first pair on a tie, so list order decides: missing-MRZ 2 and
        // template 2 picks 211, giving MISSING_MRZ. With a single code-206 report and nothing
        // else, every count is zero and 211 wins the same way.
        return when (dominantFailure) {
            211 -> CaptureFeedback.MISSING_MRZ
            212 -> CaptureFeedback.POOR_QUALITY
            213 -> CaptureFeedback.TEMPLATE_UNMATCHED
            214 -> CaptureFeedback.WRONG_DOC
            215 -> if (docType == DocumentType.RESIDENCEPERMIT && docCountry == "ESP" && docSide == DocumentSide.FRONT) {
                CaptureFeedback.WRONG_DOC_MISSING_FACE
            } else {
                CaptureFeedback.POOR_QUALITY
            }

            216 -> CaptureFeedback.WRONG_SIDE
            else -> CaptureFeedback.TIMEOUT
        }
    }

    /**
     * Returns the title first and the action text second. MISSING_MRZ (except passports),
     * TEMPLATE_UNMATCHED and WRONG_DOC fill the subtitle with the lowercased stage label and the
     * country name; WRONG_SIDE uses the lowercased side label.
     */
    @SuppressLint("StringFormatMatches")
    fun feedbackMessage(
        context: Context,
        docType: DocumentType,
        docSide: DocumentSide,
        docCountry: String,
        addDocumentFeedback: CaptureFeedback
    ): Pair<String, String> {
        var feedbackText = ""
        var feedbackAction = ""
        when (addDocumentFeedback) {
            CaptureFeedback.TIMEOUT -> {
                feedbackText = context.getString(StringIds.alert_title_timeout)
                feedbackAction = context.getString(StringIds.alert_subtitle_timeout)
            }

            CaptureFeedback.POOR_QUALITY -> {
                feedbackText = context.getString(StringIds.alert_title_poor_quality)
                feedbackAction = context.getString(StringIds.alert_subtitle_poor_quality)
            }

            CaptureFeedback.MISSING_MRZ -> {
                feedbackText = context.getString(StringIds.alert_title_generic_problem)
                feedbackAction = if (docType == DocumentType.PASSPORT) {
                    context.getString(StringIds.alert_subtitle_missing_mrz_passport)
                } else {
                    context.getString(
                        StringIds.alert_subtitle_generic_problem,
                        LocalizationStore.getStageLabel(context, docType).lowercase(),
                        LocalizationStore.getCountryName(docCountry, context)
                    )
                }
            }

            CaptureFeedback.TEMPLATE_UNMATCHED -> {
                feedbackText = context.getString(StringIds.alert_title_generic_problem)
                feedbackAction = context.getString(
                    StringIds.alert_subtitle_generic_problem,
                    LocalizationStore.getStageLabel(context, docType).lowercase(),
                    LocalizationStore.getCountryName(docCountry, context)
                )
            }

            CaptureFeedback.WRONG_DOC -> {
                feedbackText = context.getString(StringIds.alert_title_wrong_doc)
                feedbackAction = context.getString(
                    StringIds.alert_subtitle_wrong_doc,
                    LocalizationStore.getStageLabel(context, docType).lowercase(),
                    LocalizationStore.getCountryName(docCountry, context)
                )
            }

            CaptureFeedback.WRONG_DOC_MISSING_FACE -> {
                feedbackText = context.getString(StringIds.alert_title_wrong_doc)
                feedbackAction = context.getString(StringIds.alert_subtitle_wrong_doc_residencepermit_esp)
            }

            CaptureFeedback.WRONG_SIDE -> {
                feedbackText = context.getString(StringIds.alert_title_wrong_side)
                feedbackAction =
                    context.getString(
                        StringIds.alert_subtitle_wrong_side,
                        LocalizationStore.getSideLabel(context, docSide, docType).lowercase()
                    )
            }
        }

        return Pair(feedbackText, feedbackAction)
    }

    /**
     * Clears counters and returns true once blur exceeds 40 or glare exceeds 5. For example,
     * glareCount 6 returns true, while exactly 5 returns false and keeps the counts.
     */
    fun shouldReset(): Boolean {
        return run {
            if (blurCount > maxBlur || glareCount > maxGlare) {
                resetCounters()
                true
            } else {
                false
            }
        }
    }

    fun isEdgeLimitReached(): Boolean {
        return edgeCount >= 3
    }

    fun isTiltLimitReached(): Boolean {
        return tiltCount >= 3
    }

    /**
     * Reaches 3 after any three reports of codes 211 to 214 in any mix; code 206 does not add to
     * it.
     */
    fun isRetryLimitReached(): Boolean {
        return retryCount >= 3
    }

    /**
     * tiltCount, edgeCount and unknownCount are left as they are, so their limits and the 206
     * override carry across a reset.
     */
    fun resetCounters() {
        blurCount = 0
        glareCount = 0
        retryCount = 0
        missingMrzCount = 0
        invalidDocCount = 0
        templateCount = 0
        wrongSideCount = 0
    }

    /**
     * Codes 211 to 214 each raise their own counter and the shared retry counter, 206 raises only
     * the unknown counter, and any other code is ignored.
     */
    fun recordFeedback(code: Int) {
        when (code) {
            213 -> {
                templateCount++
                retryCount++
            }

            214 -> {
                wrongSideCount++
                retryCount++
            }

            211 -> {
                missingMrzCount++
                retryCount++
            }

            212 -> {
                invalidDocCount++
                retryCount++
            }

            206 -> {
                unknownCount++
            }
        }
    }
}
