/*
 * Turns onboarding and sign-up error values into short display strings through two stateless
 * companion functions, so callers need no instance. Onboarding errors are matched by subtype, and
 * three subtypes put their status code and message into the text. Sign-up errors are matched by
 * constant. Any unmatched value gets "Unknown Error".
 */
package unnamed

import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.signup.SignUpError

class ErrorMessages {

    companion object {

        fun formatOnboardingError(onboardingError: OnboardingError): String {
            // For example, a ServerError with statusCode 500 and message "timeout" yields "500:
            // Server Error: timeout".
            return when (onboardingError) {
                is OnboardingError.InsufficientFacesError -> "Insufficient Faces"
                is OnboardingError.InvalidIssuingCountryError -> "Invalid Issuing Country Error"
                is OnboardingError.ConnectionError -> "Connection Error"
                is OnboardingError.UnknownError -> "${onboardingError.statusCode}: Client Error ${onboardingError.message}"
                is OnboardingError.ServerError -> "${onboardingError.statusCode}: Server Error: ${onboardingError.message}"
                is OnboardingError.InvalidUserTokenError -> "${onboardingError.statusCode}: Invalid User Token ${onboardingError.message}"
                else -> "Unknown Error"
            }
        }

        fun formatSandboxError(sandboxError: SignUpError): String {
            // Each listed constant maps to fixed text. Any other constant falls through to the
            // else branch.
            return when (sandboxError) {
                SignUpError.INVALID_TRIAL_TOKEN -> "Invalid Sandbox Token"
                SignUpError.ENCODING_ERROR -> "Encoding Error"
                SignUpError.CLIENT_ERROR -> "Client error"
                SignUpError.SERVER_ERROR -> "Server error"
                SignUpError.CONNECTION_ERROR -> "Connection Error"
                else -> "Unknown Error"
            }
        }
    }
}
