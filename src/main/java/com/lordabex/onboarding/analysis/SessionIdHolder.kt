/*
 * Holds one process-wide random UUID, which regenerateSessionId replaces with a fresh one.
 */
package com.lordabex.onboarding.analysis

import java.util.UUID

internal class SessionIdHolder {
    companion object {
        var sessionId: String = UUID.randomUUID().toString()

        fun regenerateSessionId() {
            sessionId = UUID.randomUUID().toString()
        }
    }
}
