/*
 * Groups the client, client configuration, document id, document and stage configs, side and
 * properties into one value. As a data class it gets value equality and copy for changing single
 * fields.
 */
package com.lordabex.onboarding.di.contracts

import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentProperties
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig

data class DocumentCaptureContractInput(
                val onboardingClient: OnboardingClient,
                val clientConfig: ClientConfig,
                val documentId: String,
                val documentConfig: DocumentConfig,
                val documentStageConfig: DocumentStageConfig,
                val side: DocumentSide,
                val documentProperties: DocumentProperties,
)
