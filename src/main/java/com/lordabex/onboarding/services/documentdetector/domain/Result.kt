/*
 * A sealed outcome type with covariant success and failure parameters, so subtypes fixed to
 * Nothing on one side fit any Result.
 */
package com.lordabex.onboarding.services.documentdetector.domain

internal sealed class Result<out Success, out Failure>
