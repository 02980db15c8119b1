/*
 * Outcome of authentication: a success message or a failure error.
 */
package com.lordabex.onboarding.auth

sealed class Response {
    data class Success(val message: String): Response()
    data class Failure(val error: AuthenticationError): Response()
}
