/*
 * Holds one process-wide random UUID string, which update() replaces with a fresh one.
 */
package com.lordabex.onboarding.utils

import java.util.UUID

internal class CorrelationIdHelper {
    companion object {
        var correlationId = UUID.randomUUID().toString()

        fun update() {
            correlationId = UUID.randomUUID().toString()
        }
    }
}
