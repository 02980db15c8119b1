package com.lordabex.onboarding.analysis

/**
 * Constant integer exposed as version.
 */
internal val version: Int = 2024
