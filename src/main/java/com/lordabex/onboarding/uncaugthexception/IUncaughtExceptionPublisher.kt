/*
 * Sends an event and reports success; it is Parcelable so it can travel in an Intent.
 */
package com.lordabex.onboarding.uncaugthexception

import android.os.Parcelable
import com.lordabex.onboarding.analytics.Event

interface IUncaughtExceptionPublisher : Parcelable {
    fun send(event: Event, onSuccess: () -> Unit)
}
