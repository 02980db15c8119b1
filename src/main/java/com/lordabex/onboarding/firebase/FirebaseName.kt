/*
 * App name FirebaseHelper passes to FirebaseApp.initializeApp, apart from the default app.
 */
package com.lordabex.onboarding.firebase

const val FIRE_BASE_NAME: String = "ONBOARDING_FIREBASE_APP"
