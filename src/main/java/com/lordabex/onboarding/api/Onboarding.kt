package com.lordabex.onboarding.api

import android.content.Intent
import android.os.Parcelable

import androidx.appcompat.app.AppCompatActivity

import com.lordabex.onboarding.AliceUrl
import com.lordabex.onboarding.Environment
import com.lordabex.onboarding.config.OnboardingConfig
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.EventPublisherType
import com.lordabex.onboarding.events.PublisherProvider
import com.lordabex.onboarding.events.new_.stepselector.debug.OnboardingRan
import com.lordabex.onboarding.ui.view.status.StatusActivity

/**
 * Main Alice Onboarding SDK entry point.
 * @property parent Parent Activity to this launch.
 * @property config configuration of the Onboarding Process. See [OnboardingConfig].
 */
class Onboarding(
    val parent: AppCompatActivity,
    val config: OnboardingConfig
) {

    /**
     * Runs a new onboarding process that will
     * prompt by the status when finished.
     */
    fun run(requestCode: Int) {
        // Publish the OnboardingRan event before starting the process
        val publisher = PublisherProvider.get(config.userToken, EventPublisherType.alice)
        // The publisher is installed as the shared instance before publishing, so later events in
        // the process use the same user token.
        EventPublisher.setInstance(publisher)
        publisher.publish(OnboardingRan(config.toDictionary()))


        // StatusActivity reads the config from the "config" extra; the key must match on both
        // sides.
        val intent = Intent(parent, StatusActivity::class.java)
        // The cast selects the Parcelable overload of putExtra, so the config is parcelled rather
        // than serialized.
        intent.putExtra("config", config as Parcelable)
        // The outcome comes back in the parent's onActivityResult under this requestCode.
        parent.startActivityForResult(intent, requestCode)
    }

    companion object {
        /**
         * Current stable SDK version.
         * Format: v<major>.<minor>.<build>
         */
        const val sdkVersion = "v2.0.7"

        var sdkName: String = "onboarding-android"

        /**
         * Current Alice service environment configured.
         */
        var environment: Environment = Environment.PRODUCTION
            set(value) {
                // The new value is stored before the URLs are refreshed, so AliceUrl.update() sees
                // the new environment.
                field = value
                AliceUrl.update()
            }

        /** Returns the SDK information and urls configured. */
        fun info(): String {
            // The raw string keeps its leading indentation and newlines as written.
            return """
            Alice Onboarding Client SDK for Android
            version: $sdkVersion
            services:
              onboarding: ${AliceUrl.onboarding}
              sandbox:  ${AliceUrl.sandbox}
              dashboard: ${AliceUrl.dashboard}
            """
        }
    }
}
