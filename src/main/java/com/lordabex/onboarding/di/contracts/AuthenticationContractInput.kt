/*
 * Bundles the client and its configuration that AuthenticationContract puts into the launch
 * intent.
 */
package com.lordabex.onboarding.di.contracts

import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.data.ClientConfig

data class AuthenticationContractInput(
    val onboardingClient: OnboardingClient,
    val clientConfig: ClientConfig
)
