/*
 * Sealed base for detector outcomes, covariant in both its success and failure types.
 */
package com.lordabex.onboarding.documentdetector.api

sealed class Result<out Success, out Failure>
