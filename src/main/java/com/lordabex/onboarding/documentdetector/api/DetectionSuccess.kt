package com.lordabex.onboarding.documentdetector.api

/**
 * Carries the detection result; the failure side is Nothing.
 */
data class DetectionSuccess<T>(val detectionResult: T): Result<T, Nothing>()
