/*
 * Wraps an OnboardingClient.Response in an Intent extra, and a flag picks which result family and
 * extra key are used.
 */
package com.lordabex.onboarding.di

import android.content.Intent
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingResult
import com.lordabex.onboarding.client.OnboardingClient

class IntentResponseHelper {

    /**
     * With onboardingCommands true the result is stored under "onboardingCommandResult", otherwise
     * under "onboardingResult", so a reader must look up the key that matches the flag. Both when
     * expressions have no else branch, so any new Response subtype needs a branch in each.
     */
    fun get(onboardingCommands: Boolean, response: OnboardingClient.Response): Intent {
        return Intent().apply {
            if (onboardingCommands) {
                val result = when (response) {
                    is OnboardingClient.Response.Success -> OnboardingCommandResult.Success(response.message)
                    is OnboardingClient.Response.Failure -> OnboardingCommandResult.Failure(response.error)
                }
                putExtra("onboardingCommandResult", result)
            } else {
                val result = when (response) {
                    is OnboardingClient.Response.Success -> OnboardingResult.Success(response.message)
                    is OnboardingClient.Response.Failure -> OnboardingResult.Failure(response.error)
                }
                putExtra("onboardingResult", result)
            }
        }
    }
}
