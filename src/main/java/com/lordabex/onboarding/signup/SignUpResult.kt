/*
 * Outcome of a sign-up: a message on success, or a SignUpError on failure.
 */
package com.lordabex.onboarding.signup

sealed class SignUpResult {
    data class Success(val message: String) : SignUpResult()
    data class Failure(val error: SignUpError) : SignUpResult()
}
