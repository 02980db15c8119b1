/*
 * Reasons a sign-up can fail, carried by SignUpResult.Failure.
 */
package com.lordabex.onboarding.signup

enum class SignUpError {
    INVALID_TRIAL_TOKEN,
    CLIENT_ERROR,
    SERVER_ERROR,
    CONNECTION_ERROR,
    ENCODING_ERROR,
    UNKNOWN_ERROR,
    USER_ALREADY_EXISTS,
    INVALID_MAIL
}
