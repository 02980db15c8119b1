/*
 * Launches the document capture activity with the capture input packed into intent extras, then
 * turns the activity's result code into a Result. For each outcome it also publishes a matching
 * command event for the add-document endpoint when a publisher is registered. The client config is
 * sent as a Gson JSON string and the side as its enum name; the other values are put as they are.
 * Only the result code decides the outcome, and the returned intent is never read.
 */
package com.lordabex.onboarding.capture.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import androidx.activity.result.contract.ActivityResultContract
import com.lordabex.onboarding.activities.document.DocumentCapturerActivity
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.capture.ApiEndpoint
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.Result
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandCanceled
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandFailed
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandSucceeded

class DocumentCaptureContract : ActivityResultContract<DocumentCaptureContractInput, Result>() {

    /**
     * Looked up once for each contract instance and may be null. When it is null, parseResult
     * still returns its Result but publishes nothing.
     */
    private val commandListener = EventPublisherRegistry.getInstance()

    override fun createIntent(context: Context, input: DocumentCaptureContractInput) =
        Intent(context, DocumentCapturerActivity::class.java)
            .putExtra(
                "client", input.onboardingClient
            )
            .putExtra(
                "clientConfig",
                Gson().toJson(
                    input.clientConfig
                )
            )
            .putExtra(
                "documentId", input.documentId
            )
            .putExtra(
                "documentConfig", input.documentConfig
            )
            .putExtra(
                "documentStageConfig", input.documentStageConfig
            )
            .putExtra(
                "documentSide", input.side.name
            )
            .putExtra(
                "documentProperties", input.documentProperties
            )

            .putExtra(
                "client", input.onboardingClient
            )


    override fun parseResult(resultCode: Int, intent: Intent?): Result =

        when (resultCode) {
            // RESULT_OK is the only code that counts as success.
            Activity.RESULT_OK -> {
                commandListener?.publish(
                    OnboardingCommandSucceeded(
                        ApiEndpoint.ADD_DOC.endpoint
                    )
                )
                Result.Success()
            }
            // Android also delivers RESULT_CANCELED when the activity finishes without setting a
            // result, for example on back press, so that case also becomes Dismissed.
            Activity.RESULT_CANCELED -> {
                commandListener?.publish(
                    OnboardingCommandCanceled(
                        ApiEndpoint.ADD_DOC.endpoint
                    )
                )
                Result.Dismissed()
            }
            else -> {
                // Any other code, such as a custom code at or above RESULT_FIRST_USER, becomes a
                // Failure. The event carries the text of one UnknownError instance, and a separate
                // instance is returned.
                commandListener?.publish(
                    OnboardingCommandFailed(
                        ApiEndpoint.ADD_DOC.endpoint,
                        OnboardingError.UnknownError().toString()
                    )
                )
                Result.Failure(
                    OnboardingError.UnknownError()
                )
            }
        }
}
