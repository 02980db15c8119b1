/*
 * Launches the selfie capture screen in authentication mode and turns its returned result into an
 * OnboardingCommandResult, publishing a matching success, failure or cancel event.
 */
package com.lordabex.onboarding.di.contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.config.TypeSelfieProcess
import com.lordabex.onboarding.di.CommandType
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandCanceled
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandFailed
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandSucceeded
import com.lordabex.onboarding.ui.view.SelfieCapturerActivity
import com.google.gson.Gson

class AuthenticationContract : ActivityResultContract<AuthenticationContractInput, OnboardingCommandResult>() {

    /**
     * resultCode is ignored; the outcome comes only from the parcelable extra
     * onboardingCommandResult, and a null intent or a missing extra throws a NullPointerException.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): OnboardingCommandResult {
        // When getInstance returns null, no event is published, but the result is still returned.
        val publisher = EventPublisher.getInstance()
        val onboardingCommandResult: OnboardingCommandResult =
            intent!!.getParcelableExtra("onboardingCommandResult")!!

        when (onboardingCommandResult) {
            is OnboardingCommandResult.Success -> {
                publisher?.publish(OnboardingCommandSucceeded(CommandType.AUTHENTICATE.string))
            }

            is OnboardingCommandResult.Failure -> {
                // The failure's response text is included in the event.
                publisher?.publish(
                    OnboardingCommandFailed(CommandType.AUTHENTICATE.string, onboardingCommandResult.response.toString())
                )
            }

            is OnboardingCommandResult.Cancel -> {
                publisher?.publish(OnboardingCommandCanceled(CommandType.AUTHENTICATE.string))
            }
        }

        return onboardingCommandResult
    }

    override fun createIntent(context: Context, input: AuthenticationContractInput): Intent {
        // The config travels as a Gson JSON string, the process type as its description, and
        // onboardingCommands is set to true.
        return Intent(context, SelfieCapturerActivity::class.java)
                .putExtra("client", input.onboardingClient)
                .putExtra("clientConfig", Gson().toJson(input.clientConfig))
                .putExtra("typeSelfieProcess", TypeSelfieProcess.AUTHENTICATE.description())
                .putExtra("onboardingCommands", true)
    }
}
