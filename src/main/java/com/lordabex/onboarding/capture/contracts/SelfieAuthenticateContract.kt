/*
 * Launches the selfie capturer in authenticate mode and reads back the Result that the activity
 * places in its returned intent. It publishes a command event for the authenticate endpoint that
 * matches the Result's subtype, then returns the Result unchanged. Unlike the document contract,
 * it ignores the result code.
 */
package com.lordabex.onboarding.capture.contracts

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.capture.ApiEndpoint
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandCanceled
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandFailed
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandSucceeded
import com.lordabex.onboarding.session.StageType
import com.lordabex.onboarding.ui.view.SelfieCapturerActivity

/**
 * Only the client and the client config are read from the NfcResult input.
 */
class SelfieAuthenticateContract : ActivityResultContract<NfcResult, Result>() {

    override fun createIntent(context: Context, input: NfcResult) =
        Intent(context, SelfieCapturerActivity::class.java).apply {
            putExtra("client", input.onboardingClient)
            putExtra(
                "clientConfig",
                Gson().toJson(input.clientConfig)
            )
            putExtra("typeSelfieProcess", StageType.AUTHENTICATE.value)

            putExtra("onboardingCommands", true)
        }

    override fun parseResult(resultCode: Int, intent: Intent?): Result {

        val actionListener = EventPublisherRegistry.getInstance()
        // The activity must return an intent whose "onboardingCommandResult" extra holds a Result.
        // A null intent or a missing extra throws at the !!, and any other Parcelable throws at
        // the cast.
        val result =
            intent!!.getParcelableExtra<Parcelable>("onboardingCommandResult")!! as Result

        // There is no else branch, so these three subtypes must cover Result for this when
        // expression to compile.
        val event = when (result) {
            is Result.Success -> {
                // let builds an event only when a publisher exists, so a null event means there is
                // nothing to publish to.
                actionListener?.let {
                    OnboardingCommandSucceeded(ApiEndpoint.AUTHENTICATE.endpoint)
                }
            }
            is Result.Failure -> {
                actionListener?.let {
                    OnboardingCommandFailed(
                        ApiEndpoint.AUTHENTICATE.endpoint,
                        result.response.toString()
                    )
                }
            }
            is Result.Dismissed -> {
                actionListener?.let {
                    OnboardingCommandCanceled(ApiEndpoint.AUTHENTICATE.endpoint)
                }
            }
        }

        // Publishing happens after the when so that one call serves all three branches.
        if (event != null) actionListener?.publish(event)
        return result

    }
}
