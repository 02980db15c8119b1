/*
 * Launches the document capture screen with the client, configuration and document details, and
 * maps its result code to an OnboardingCommandResult. Each outcome also publishes a success,
 * cancel or failure event for the add-document command.
 */
package com.lordabex.onboarding.di.contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.activities.document.DocumentCapturerActivity
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.di.CommandType
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandCanceled
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandFailed
import com.lordabex.onboarding.events.new_.commands.debug.OnboardingCommandSucceeded
import com.google.gson.Gson

class DocumentCaptureContract : ActivityResultContract<DocumentCaptureContractInput, OnboardingCommandResult>() {

    /**
     * Fetched once when the contract is created; if it is null, results are still returned but no
     * events are published.
     */
    val publisher: IEventPublisher? = EventPublisher.getInstance()

    override fun parseResult(resultCode: Int, intent: Intent?): OnboardingCommandResult {
        // Only the result code decides the outcome; the returned intent is not read.
        return when (resultCode) {
            AppCompatActivity.RESULT_OK -> {
                publisher?.publish(OnboardingCommandSucceeded(CommandType.ADD_DOC.string))
                OnboardingCommandResult.Success()
            }
            // RESULT_CANCELED also covers the case where the activity finishes without setting a
            // result.
            AppCompatActivity.RESULT_CANCELED -> {
                publisher?.publish(OnboardingCommandCanceled(CommandType.ADD_DOC.string))
                OnboardingCommandResult.Cancel()
            }
            else -> {
                // Any other code, such as a custom one set by the activity, is reported as an
                // unknown error, with that error's text in the event.
                publisher?.publish(
                    OnboardingCommandFailed(
                        CommandType.ADD_DOC.string,
                        OnboardingError.UnknownError().toString()
                    )
                )
                OnboardingCommandResult.Failure(OnboardingError.UnknownError())
            }

        }
    }

    override fun createIntent(context: Context, input: DocumentCaptureContractInput): Intent {
        // clientConfig is sent as a Gson JSON string and the side as its enum name; the other
        // values are put as extras directly.
        return Intent(context, DocumentCapturerActivity::class.java)
                .putExtra("client", input.onboardingClient)
                .putExtra("clientConfig", Gson().toJson(input.clientConfig))
                .putExtra("documentId", input.documentId)
                .putExtra("documentConfig", input.documentConfig)
                .putExtra("documentStageConfig", input.documentStageConfig)
                .putExtra("documentSide", input.side.name)
                .putExtra("documentProperties", input.documentProperties)
                .putExtra("client", input.onboardingClient)
    }
}
