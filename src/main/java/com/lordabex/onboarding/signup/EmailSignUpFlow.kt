/*
 * Checks the email format locally and only then asks UserManager to create the account, reporting
 * either outcome through a single callback.
 */
package com.lordabex.onboarding.signup

import android.util.Patterns
import com.lordabex.onboarding.sandbox.UserInfo
import com.lordabex.onboarding.sandbox.UserManager

class EmailSignUpFlow(trialToken: String, private val userInfo: UserInfo) {

    private val signUpApi = UserManager(trialToken)

    private fun isValidEmail(target: CharSequence?): Boolean {
        return if (target == null)
            false
        else
            android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    fun signUp(callback: (result: SignUpResult) -> Unit) {
        // A null or malformed email fails at once with INVALID_MAIL, with no request sent.
        if (isValidEmail(userInfo.email))
            signUpApi.createUser(userInfo) { result -> callback(result) }
        else
            callback(SignUpResult.Failure(SignUpError.INVALID_MAIL))
    }
}
