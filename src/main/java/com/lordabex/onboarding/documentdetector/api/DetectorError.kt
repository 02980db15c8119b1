/*
 * An Error carrying a message, used to wrap detector exceptions in Failure results.
 */
package com.lordabex.onboarding.documentdetector.api

class DetectorError(override val message: String?): Error()
