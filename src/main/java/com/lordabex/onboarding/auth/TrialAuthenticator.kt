package com.lordabex.onboarding.auth

import android.util.Patterns
import com.lordabex.onboarding.sandbox.SandboxManager
import com.lordabex.onboarding.sandbox.UserInfo

/**
 * TrialAuthenticator obtains a user token through the trial sandbox
 * @property userInfo contains the user information
 * @property sandboxManager contains the trial methods to get a user token
 */
class TrialAuthenticator(trialToken: String, val userInfo: UserInfo) : Authenticator {

    /**
     * Each authenticator builds its own SandboxManager from the trial token.
     */
    private val sandboxManager: SandboxManager = SandboxManager(trialToken)

    private fun isValidEmail(target: CharSequence?): Boolean {
        return if (target == null) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    override fun execute(callback: (Response) -> Unit) {
        // A null email counts as invalid, so the sandbox is only contacted with an address
        // matching the platform email pattern.
        if (isValidEmail(userInfo.email)) {
            sandboxManager.createUserAndGetUserToken(userInfo) {
                callback(it)
            }
        } else {
            // Invalid addresses fail synchronously, before any sandbox call.
            callback(Response.Failure(AuthenticationError.INVALID_MAIL))
        }
    }
}
