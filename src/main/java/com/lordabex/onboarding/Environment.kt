/*
 * Three environment values, plus an empty companion object.
 */
package com.lordabex.onboarding

enum class Environment {
    PRODUCTION, STAGING, SANDBOX;

    companion object
}
