/*
 * Outcome of a detection: a pass flag, with optional predicted category and confidence.
 */
package com.lordabex.onboarding.documentdetector.api

import com.lordabex.onboarding.document2.DetectionCategory

class DetectionResult(val success: Boolean, val category: DetectionCategory? = null, val confidence: Float? = null)
