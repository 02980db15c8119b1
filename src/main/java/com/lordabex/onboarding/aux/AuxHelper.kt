/*
 * Builds a list from four onboarding string resources, each passed through AuxEn.de.
 */
package com.lordabex.onboarding.aux

import android.content.Context
import com.lordabex.onboarding.R

class AuxHelper {
    companion object {
        fun getAux(context: Context): List<String> {
            // Each result is asserted non-null, so any null from AuxEn.de throws
            // NullPointerException.
            return listOf(
                AuxEn.de(context.getString(R.string.alice_onboarding_1))!!,
                AuxEn.de(context.getString(R.string.alice_onboarding_2))!!,
                AuxEn.de(context.getString(R.string.alice_onboarding_3))!!,
                AuxEn.de(context.getString(R.string.alice_onboarding_4))!!,
            )
        }
    }
}
