/*
 * Event whose caller-supplied version is passed straight to Event; getAttributes returns only
 * "permission" with the given permission string.
 */
package com.lordabex.onboarding.events.new_.common.action

import com.lordabex.onboarding.analytics.Event

internal class PermissionGranted constructor(
    version: Int,
    private val permission: String
) : Event(
    version = version
) {

    override fun getAttributes(): Map<String, Any> {
        return mapOf(
            "permission" to permission
        )
    }
}
