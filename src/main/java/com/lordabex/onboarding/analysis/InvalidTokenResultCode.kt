package com.lordabex.onboarding.analysis

/**
 * Result code of a screen that ends because the user token is invalid; the "onboardingError"
 * extra holds the error.
 */
internal val invalidTokenResultCode: Int = 2024
