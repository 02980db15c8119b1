/*
 * Seven plain failure categories as enum constants, with no attached data.
 */
package com.lordabex.onboarding.document

enum class ErrorKind {
	documentDoesNotSupportNFC,
	deviceDoesNotSupportNFC,
	documentPropertiesError,
	invalidUserTokenError,
	connectionError,
	unknownError,
	invalidDocumentId
}
