/*
 * Reports whether Google Play services is available, treating any result other than SUCCESS as
 * unavailable.
 */
package com.lordabex.onboarding.analysis

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

internal fun isPlayServicesAvailable(context: Context): Boolean {
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}
