/*
 * An Error type for the document detector, whose message must be given when it is constructed.
 */
package com.lordabex.onboarding.services.documentdetector.domain

class DocumentDetectorError(override val message: String): Error()
