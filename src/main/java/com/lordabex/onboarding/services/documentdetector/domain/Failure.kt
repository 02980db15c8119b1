/*
 * The Failure branch of Result. Its success type is Nothing, so covariance lets it stand in for
 * any Result that has the same reason type.
 */
package com.lordabex.onboarding.services.documentdetector.domain

internal data class Failure<Failure>(val reason: Failure): Result<Nothing, Failure>()
