/*
 * The three outcomes of an NFC document onboarding command, parcelable for passing between
 * components; only Failure carries an error.
 */
package com.lordabex.onboarding.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class DocumentNFCOnboardingCommandResult : Parcelable {

    @Parcelize
    class Success() : DocumentNFCOnboardingCommandResult()

    @Parcelize
    class Failure(val error: OnboardingNFCError) : DocumentNFCOnboardingCommandResult()

    @Parcelize
    class Cancel() : DocumentNFCOnboardingCommandResult()
}
