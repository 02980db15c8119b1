/*
 * Launches SelfieCapturerActivity to add a selfie and turns the activity's reply into an
 * OnboardingCommandResult. createIntent packs the client, its configuration and fixed flags into
 * extras. parseResult reads the result extra back and publishes one matching event, succeeded,
 * failed or canceled, tagged with the ADD_SELFIE command type, before returning the same result to
 * the caller.
 */
package com.lordabex.onboarding.di.contracts

import android.content.Context
import android.content.Intent
import android.os.Parcelable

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

class SelfieCaptureContract : ActivityResultContract<SelfieCaptureContractInput, OnboardingCommandResult>() {

    /**
     * The client is cast to Parcelable, so a client object that is not Parcelable at runtime
     * throws ClassCastException here. The configuration travels as a Gson JSON string rather than
     * as an object.
     */
    override fun createIntent(context: Context, input: SelfieCaptureContractInput) = Intent(context, SelfieCapturerActivity::class.java)
            .putExtra("client", input.onboardingClient as Parcelable)
            .putExtra("clientConfig", Gson().toJson(input.clientConfig))
            .putExtra("typeSelfieProcess", TypeSelfieProcess.ADD_SELFIE.description())
            .putExtra("onboardingCommands", true)

    override fun parseResult(resultCode: Int, intent: Intent?): OnboardingCommandResult {
        // getInstance may yield null; every publish goes through ?. so events are then skipped,
        // but the result is still returned.
        EventPublisher.getInstance().let { publisher ->
            (intent?.getParcelableExtra<OnboardingCommandResult>("onboardingCommandResult") ?: OnboardingCommandResult.Cancel()).let { result ->
                when (result) {
                    is OnboardingCommandResult.Success -> {
                        publisher?.publish(
                            OnboardingCommandSucceeded(commandType = CommandType.ADD_SELFIE.string)
                        )
                    }
                    is OnboardingCommandResult.Failure -> {
                        // The failure's response is flattened with toString to become the event's
                        // error message.
                        publisher?.publish(
                            OnboardingCommandFailed(commandType = CommandType.ADD_SELFIE.string, errorMessage = result.response.toString())
                        )
                    }
                    is OnboardingCommandResult.Cancel -> {
                        publisher?.publish(
                            OnboardingCommandCanceled(commandType = CommandType.ADD_SELFIE.string)
                        )
                    }
                }

                // The result is returned whatever the resultCode; no intent or no result extra
                // counts as a cancel.
                return result
            }
        }
    }
}
