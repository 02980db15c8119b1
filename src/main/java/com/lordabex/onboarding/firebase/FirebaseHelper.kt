/*
 * Registers a separately named FirebaseApp from values supplied by AuxHelper and reports the
 * outcome as events. createApp builds FirebaseOptions from the first four aux entries and
 * initializes the app under FIRE_BASE_NAME. It publishes FirebaseAppInitialized on success or when
 * the name is already registered, and FirebaseAppInitFailed for any other exception.
 */
package com.lordabex.onboarding.firebase

import android.content.Context
import com.lordabex.onboarding.aux.AuxHelper
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.events.new_.common.debug.FirebaseAppInitFailed
import com.lordabex.onboarding.events.new_.common.debug.FirebaseAppInitialized
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

class FirebaseHelper {
    companion object {
        const val TAG: String = "FirebaseHelper"

        fun createApp(context: Context) {
            // The publisher may be null; every publish below uses a safe call, so events are then
            // dropped silently.
            val eventPublisher: IEventPublisher? = EventPublisher.getInstance()
            val aux = AuxHelper.getAux(context)

            val options = FirebaseOptions.Builder()
                .setProjectId(aux[0])
                .setApplicationId(aux[1])
                .setApiKey(aux[2])
                .setStorageBucket(aux[3])
                .build()

            try {
                FirebaseApp.initializeApp(
                    context, options,
                    FIRE_BASE_NAME
                )
            } catch (e: Exception) {
                // FirebaseApp throws IllegalStateException when an app with this name already
                // exists, so a repeat call counts as initialized, carrying the exception message.
                if (e is IllegalStateException) {
                    eventPublisher?.publish(FirebaseAppInitialized(e.message.toString()))
                } else {
                    eventPublisher?.publish(FirebaseAppInitFailed(e.message.toString()))
                }
                return
            }

            eventPublisher?.publish(FirebaseAppInitialized())
        }
    }
}
