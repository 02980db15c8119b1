/*
 * Holds the two values SelfieCaptureContract puts into its launch intent.
 */
package com.lordabex.onboarding.capture.contracts

import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.network.OnboardingClient

data class SelfieCaptureContractInput(
    val onboardingClient: OnboardingClient,
    val clientConfig: ClientConfig
)
