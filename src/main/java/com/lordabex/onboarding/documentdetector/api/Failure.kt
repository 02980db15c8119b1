/*
 * Failure outcome holding a reason; its Nothing success type lets it stand as any Result.
 */
package com.lordabex.onboarding.documentdetector.api

data class Failure<T>(val reason: T): Result<Nothing, T>()
