/*
 * Launches the selfie capturer in add-selfie mode and takes its outcome from the Result that the
 * activity returns under "onboardingCommandResult". A success, failure or cancel event for the
 * add-selfie endpoint is published, if a publisher is registered, before the same Result is handed
 * back.
 */
package com.lordabex.onboarding.capture.contracts

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import androidx.activity.result.contract.ActivityResultContract
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.capture.ApiEndpoint
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandCanceled
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandFailed
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandSucceeded
import com.lordabex.onboarding.session.StageType
import com.lordabex.onboarding.ui.view.SelfieCapturerActivity
import android.os.Parcelable

class SelfieCaptureContract : ActivityResultContract<
        SelfieCaptureContractInput, Result>() {

    /**
     * Differs from the authenticate launch only in the stage value sent as "typeSelfieProcess" and
     * in its input type.
     */
    override fun createIntent(context: Context, input: SelfieCaptureContractInput) =
        Intent(context, SelfieCapturerActivity::class.java)
            .putExtra(
                "client",
                input.onboardingClient
            )
            .putExtra(
                "clientConfig",
                Gson().toJson(
                    input.clientConfig
                )
            )
            .putExtra(
                "typeSelfieProcess", StageType.ADD_SELFIE.value
            )

            .putExtra("onboardingCommands", true)


    /**
     * The result code is not consulted, so a cancel only reports as Dismissed if the activity put
     * a Dismissed Result in the intent.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Result {

        val actionListener = EventPublisherRegistry.getInstance()
        // Throws if the intent is null, if the extra is absent, or if the extra is not a Result.
        val result = intent!!.getParcelableExtra<Parcelable>(
            "onboardingCommandResult"
        )!! as Result
        val event = when (result) {
            is Result.Success -> {
                actionListener?.let {
                    OnboardingCommandSucceeded(
                        ApiEndpoint.ADD_SELFIE.endpoint
                    )
                }
            }
            is Result.Failure -> {
                actionListener?.let {
                    // The failure event carries the text of the Result's response, not a fixed
                    // error.
                    OnboardingCommandFailed(
                        ApiEndpoint.ADD_SELFIE.endpoint,
                        result.response.toString()
                    )
                }
            }
            is Result.Dismissed -> {
                actionListener?.let {
                    OnboardingCommandCanceled(
                        ApiEndpoint.ADD_SELFIE.endpoint
                    )
                }
            }
        }

        // event is null only when no publisher is registered; the Result is returned either way.
        if (event != null) actionListener?.publish(event)
        return result


    }
}
