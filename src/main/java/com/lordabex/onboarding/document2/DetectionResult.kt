/*
 * Carries one frame's verdict and score to the callback as a DetectionOutcome.
 */
package com.lordabex.onboarding.document2

import com.lordabex.onboarding.vision.DetectionOutcome

internal class DetectionResult(val prediction: DetectionCategory, val confidence: Float) :
    DetectionOutcome
