package com.lordabex.onboarding.document

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.ApiEndpoints
import com.lordabex.onboarding.Environment
import com.lordabex.onboarding.analytics.EventPublisherFactory
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.analytics.PublisherType
import com.lordabex.onboarding.events.new_.stepselector.debug.OnboardingRan
import com.lordabex.onboarding.session.OnboardingSession
import com.lordabex.onboarding.ui.view.status.StatusActivity

/**
 * This class is responsible of starting the [StatusActivity] given the input parameters specified at [OnboardingSession] class.
 */
class OnboardingStarter(
    private val parent: AppCompatActivity,
    private val config: OnboardingSession
) {

    /**
     * Process-wide state: every OnboardingStarter and the rest of the SDK share these values.
     */
    companion object {
        private var sdkName = "onboarding-android"
        private var environment = Environment.PRODUCTION

        /**
         * Returns the current [Environment] configured
         *
         * @return Current Environment
         */
        fun getEnvironment(): Environment =
            this.environment


        /**
         * Returns the sdk name used in the own [OnboardingSession]. You can change it using [OnboardingStarter.setSdkName].
         *
         * @return SDK name
         */
        fun getSdkName(): String = this.sdkName

        /**
         * Update the environment for the entire SDK. The default environment is [Environment.PRODUCTION]
         *
         * @param environment New environment to be used.
         */
        fun setEnvironment(environment: Environment) {
            // Endpoints are refreshed right after the change so later API calls use the new
            // environment.
            this.environment = environment
            ApiEndpoints.applyEnvironment()
        }

        /**
         * Set the sdk name used in the own [OnboardingSession]. The default value is "onboarding-android".
         *
         * @param sdkName The sdk name to be used for documents.
         */
        fun setSdkName(sdkName: String) {
            this.sdkName = sdkName
        }
    }

    /**
     * Starts [StatusActivity] from your own app and waits result on [onActivityResult].
     *
     * @param statusRequestCode Request code used to start the activity
     */
    fun startStatusActivity(statusRequestCode: Int) {
        // Create and setup event publisher
        val eventPublisher = EventPublisherFactory.create(
            config.userToken,
            PublisherType.alice
        )
        // Registered before publishing, so code that reaches the publisher through the registry
        // sees this session's instance. Each call replaces the previous instance.
        EventPublisherRegistry.setInstance(eventPublisher)
        // The second argument 2 is passed as given.
        eventPublisher.publish(OnboardingRan(config.toMap(), 2))

        val statusActivity = Intent(parent, StatusActivity::class.java)
        // The session is sent under the "config" key; the receiving activity must read the same
        // key.
        statusActivity.putExtra("config", config)

        // Start activity
        parent.startActivityForResult(statusActivity, statusRequestCode)
    }
}
