/*
 * Contract for producing an authentication Response, delivered through a callback.
 */
package com.lordabex.onboarding.auth

interface Authenticator {
    fun execute(callback: (Response) -> Unit)
}
