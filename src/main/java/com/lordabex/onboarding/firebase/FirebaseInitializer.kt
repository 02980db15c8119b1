package com.lordabex.onboarding.firebase

import android.content.Context
import com.lordabex.onboarding.analytics.EventPublisherRegistry
import com.lordabex.onboarding.events.new_.common.debug.FirebaseAppInitFailed
import com.lordabex.onboarding.events.new_.common.debug.FirebaseAppInitialized
import com.lordabex.onboarding.text.OnboardingText
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

class FirebaseInitializer {
    companion object {
        fun initialize(context: Context) {
            val listener = EventPublisherRegistry.getInstance()

            try {
                // Indexed in a fixed order: project id, application id, API key, storage bucket.
                // Options that can't be read or built (the encrypted values are not in the
                // project) end up in the catch below like a failed initialisation.
                val firebaseValues = OnboardingText.loadTexts(context)

                val options = FirebaseOptions.Builder()
                    .setProjectId(firebaseValues[0])
                    .setApplicationId(firebaseValues[1])
                    .setApiKey(firebaseValues[2])
                    .setStorageBucket(firebaseValues[3])
                    .build()

                // AiDocumentDetector looks this app up by the same name, so the two strings must
                // stay equal.
                FirebaseApp.initializeApp(context, options, "ONBOARDING_FIREBASE_APP")
            }
            catch (e: Exception) {
                // An app with this name already exists
                if (e is IllegalStateException) {
                    // Reported as initialized rather than failed, with the message attached.
                    listener?.publish(FirebaseAppInitialized(e.message.toString()))
                } else {
                    listener?.publish(FirebaseAppInitFailed(e.message.toString()))
                }
                // Returning here means exactly one event is published per call.
                return
            }
            listener?.publish(FirebaseAppInitialized())
        }
    }
}
