/*
 * One detection outcome; prediction and probability default to null, so a negative result can pass
 * only detected.
 */
package com.lordabex.onboarding.services.documentdetector.domain

import com.lordabex.onboarding.mlkit.documentdetection.DocumentDetectorPrediction

class DocumentDetectorResult(
        val detected: Boolean,
        val prediction: DocumentDetectorPrediction? = null,
        val probability: Float? = null)
