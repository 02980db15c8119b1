/*
 * Holds three mutable base URLs, shared process-wide through the companion object, and rewrites
 * them from Onboarding.environment when update is called. The initial values equal the PRODUCTION
 * branch, so production hosts are in use until update runs, and a later change to
 * Onboarding.environment takes effect only after update is called again.
 */
package com.lordabex.onboarding

import com.lordabex.onboarding.api.Onboarding

class AliceUrl {

    companion object {
        var onboarding: String = "https://apis.idservice.example/onboarding/"
        var sandbox: String = "https://apis.idservice.example/onboarding/sandbox/"
        var dashboard: String = "https://dashboard.idservice.example"

        fun update() {
            // Each branch assigns all three fields, so none keeps a value from an earlier
            // environment.
            when(Onboarding.environment) {
                Environment.PRODUCTION -> {
                    onboarding = "https://apis.idservice.example/onboarding/"
                    sandbox = "https://apis.idservice.example/onboarding/sandbox/"
                    dashboard = "https://dashboard.idservice.example"
                }
                Environment.STAGING -> {
                    onboarding = "https://apis.staging.idservice.example/onboarding/"
                    sandbox = "https://apis.staging.idservice.example/onboarding/sandbox/"
                    dashboard = "https://dashboard.staging.idservice.example"
                }
                Environment.SANDBOX -> {
                    onboarding = "https://apis.sandbox.idservice.example/onboarding/"
                    sandbox = "https://apis.sandbox.idservice.example/onboarding/sandbox/"
                    dashboard = "https://dashboard.sandbox.idservice.example"
                }
            }
        }
    }
}
