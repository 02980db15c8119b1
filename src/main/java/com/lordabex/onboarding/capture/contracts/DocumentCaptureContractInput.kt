/*
 * Holds the values DocumentCaptureContract writes into its launch intent: the client, its config
 * (sent as JSON), the document id, selection and stage config, the side (sent by enum name) and
 * the document properties.
 */
package com.lordabex.onboarding.capture.contracts

import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.document.DocumentConfig
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.ManualAlertConfig
import com.lordabex.onboarding.network.OnboardingClient

data class DocumentCaptureContractInput(
    val onboardingClient: OnboardingClient,
    val clientConfig: ClientConfig,
    val documentId: String,
    val documentConfig: DocumentSelection,
    val documentStageConfig: ManualAlertConfig,
    val side: DocumentSide,
    val documentProperties: DocumentConfig
)
