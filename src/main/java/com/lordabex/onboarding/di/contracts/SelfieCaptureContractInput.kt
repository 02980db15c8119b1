/*
 * Holds the client and client configuration that SelfieCaptureContract puts into its launch
 * intent.
 */
package com.lordabex.onboarding.di.contracts

import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig

data class SelfieCaptureContractInput(
                val onboardingClient: OnboardingClient,
                val clientConfig: ClientConfig,
)
