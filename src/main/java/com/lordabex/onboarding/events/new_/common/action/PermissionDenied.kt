/*
 * Event whose version comes from the caller instead of being fixed at 2; its one attribute,
 * "permission", holds the permission string.
 */
package com.lordabex.onboarding.events.new_.common.action

import com.lordabex.onboarding.analytics.Event

internal class PermissionDenied(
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
