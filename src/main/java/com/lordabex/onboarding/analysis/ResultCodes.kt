package com.lordabex.onboarding.analysis

import android.app.Activity

/**
 * Result code of a capture screen that fails (an invalid user token); the "onboardingError" extra tells why.
 */
fun failureResultCode(): Int = Activity.RESULT_FIRST_USER

/**
 * Result code of a capture screen that the user leaves with its dismiss button.
 */
fun dismissResultCode(): Int = Activity.RESULT_FIRST_USER + 1

/**
 * Result code of a screen that ends because the user token is invalid; the "onboardingError"
 * extra holds the error.
 */
internal val invalidTokenResultCode: Int = 2024
