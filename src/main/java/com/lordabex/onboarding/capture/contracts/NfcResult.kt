package com.lordabex.onboarding.capture.contracts

import com.lordabex.onboarding.data.ClientConfig
import com.lordabex.onboarding.network.OnboardingClient

/**
 * Input of SelfieAuthenticateContract: the client and the client config that the selfie capturer
 * gets in authenticate mode.
 */
data class NfcResult(
    val onboardingClient: OnboardingClient,
    val clientConfig: ClientConfig
)
