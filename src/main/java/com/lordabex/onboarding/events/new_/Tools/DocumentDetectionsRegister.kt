/*
 * Counts document detector outcomes into two pre-seeded counters, one for success and one for
 * failure, and hands out the live map.
 */
package com.lordabex.onboarding.events.new_.Tools

import com.lordabex.onboarding.documentdetector.api.DetectionResult

class DocumentDetectionsRegister {
    private var counts: HashMap<String, Int> = hashMapOf("DOC_DETECTED" to 0, "DOC_NOT_DETECTED" to 0)

    fun countDetection(documentDetectorResult: DetectionResult) {
        val detectionName = if (documentDetectorResult.success) "DOC_DETECTED" else "DOC_NOT_DETECTED"
        // The !! holds because both keys are seeded at construction.
        counts[detectionName] = counts[detectionName]!! + 1
    }

    fun getCounts(): HashMap<String, Int> {
        return counts
    }
}
