/*
 * Wraps a client result in a new Intent as a single extra, choosing the wrapper type and the extra
 * key by command.
 */
package com.lordabex.onboarding.capture

import android.content.Intent
import com.lordabex.onboarding.document.OnboardingResult
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.network.OnboardingClient

class ResultIntentFactory {

    /**
     * When command is true, a Result is stored under onboardingCommandResult; when false, an
     * OnboardingResult is stored under onboardingResult; Success carries the message and Failure
     * the error.
     */
    fun createResultIntent(command: Boolean, response: OnboardingClient.Result): Intent {
        return Intent().also { intent ->
            val onboardingResult = if (command) { "onboardingCommandResult" } else { "onboardingResult" }
            // The when is an expression, so the chosen wrapper flows into also and is stored.
            when(command) {
                true -> when (response) {
                    is OnboardingClient.Result.Success -> Result.Success(response.message)
                    is OnboardingClient.Result.Failure -> Result.Failure(response.error)
                }
                false -> when (response) {
                    is OnboardingClient.Result.Success -> OnboardingResult.SuccessResult(response.message)
                    is OnboardingClient.Result.Failure -> OnboardingResult.FailureResult(response.error)
                }
            }.also {
                intent.putExtra(onboardingResult, it)
            }
        }
    }
}
