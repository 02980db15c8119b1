/*
 * Builds a map of the user and client ids, leaving out whichever id is null.
 */
package com.lordabex.onboarding.events

class InfoId(var userId: String?, var clientId: String?) {
    fun toDict(): Map<String, String> {
        val dict = mutableMapOf<String, String>()
        userId?.let { dict["user_id"] = it }
        clientId?.let { dict["client_id"] = it }
        return dict
    }
}
