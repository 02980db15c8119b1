/*
 * Decrypts the four onboarding strings from resources, in order one to four, for display.
 */
package com.lordabex.onboarding.text

import android.content.Context
import com.lordabex.onboarding.StringIds

class OnboardingText {

    companion object {
        fun loadTexts(context: Context): List<String> {
            // Each !! throws if decrypt returns null, so one bad resource fails the whole list.
            return listOf(
                AesDecryptor.decrypt(context.getString(StringIds.ALICE_ONBOARDING_1))!!,
                AesDecryptor.decrypt(context.getString(StringIds.ALICE_ONBOARDING_2))!!,
                AesDecryptor.decrypt(context.getString(StringIds.ALICE_ONBOARDING_3))!!,

                AesDecryptor.decrypt(context.getString(StringIds.ALICE_ONBOARDING_4))!!
            )

        }
    }
}
