package com.lordabex.onboarding

import com.lordabex.onboarding.document.OnboardingStarter

class ApiEndpoints {
    companion object {
        /**
         * Defaults match PRODUCTION until applyEnvironment runs.
         */
        var apiBaseUrl = "https://apis.idcheck.example/onboarding/"
        /**
         * Computed once from the initial apiBaseUrl; later edits to apiBaseUrl do not update it.
         */
        var sandboxApiBaseUrl = apiBaseUrl + "sandbox/"
        var dashboardUrl = "https://dashboard.idcheck.example"

        /**
         * Name of the setting (a system property) that points every base URL at another host, e.g.
         * http://127.0.0.1:8790: the URL's own host name then becomes the first segment of the path.
         * Unset, the URLs stay as they are.
         */
        const val HOST_SETTING = "onboarding.apiHost"

        init {
            useHostSetting()
        }

        private fun useHostSetting() {
            val host = System.getProperty(HOST_SETTING) ?: return
            apiBaseUrl = host.trimEnd('/') + "/" + apiBaseUrl.substringAfter("://")
            sandboxApiBaseUrl = apiBaseUrl + "sandbox/"
            dashboardUrl = host.trimEnd('/') + "/" + dashboardUrl.substringAfter("://")
        }

        /**
         * Must be called after OnboardingStarter.environment is set, or the URLs keep their
         * previous values.
         */
        fun applyEnvironment(){
            when (OnboardingStarter.getEnvironment()){
                Environment.PRODUCTION -> {
                    apiBaseUrl = "https://apis.idcheck.example/onboarding/"
                    // Rebuilt after apiBaseUrl changes so it gains the environment's "sandbox/"
                    // suffix.
                    sandboxApiBaseUrl = apiBaseUrl + "sandbox/"
                    dashboardUrl = "https://dashboard.idcheck.example"
                }
                Environment.STAGING ->  {
                    apiBaseUrl = "https://apis.staging.idcheck.example/onboarding/"
                    sandboxApiBaseUrl = apiBaseUrl + "sandbox/"
                    dashboardUrl = "https://dashboard.staging.idcheck.example"
                }
                Environment.SANDBOX -> {
                    apiBaseUrl = "https://apis.sandbox.idcheck.example/onboarding/"
                    sandboxApiBaseUrl = apiBaseUrl + "sandbox/"
                    dashboardUrl = "https://dashboard.sandbox.idcheck.example"
                }
            }
            useHostSetting()
        }
    }
}
