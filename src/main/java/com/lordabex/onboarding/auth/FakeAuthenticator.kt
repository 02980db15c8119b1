/*
 * Authenticator that immediately reports success with a constant token.
 */
package com.lordabex.onboarding.auth

class FakeAuthenticator : Authenticator {
    override fun execute(callback: (Response) -> Unit) {
        callback(Response.Success("fake_token"))
    }
}
