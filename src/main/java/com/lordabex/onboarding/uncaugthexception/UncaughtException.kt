/*
 * Packs the details of a crash into an Event.
 */
package com.lordabex.onboarding.uncaugthexception

import com.lordabex.onboarding.analytics.Event

class UncaughtException(
    private var fileName: String,
    private var className: String,
    private var lineNumber: String,
    private var message: String,
    private var error: String
):
    Event() {
    /**
     * Exposes the five fields under snake_case keys, all as strings, including the line number.
     */
    override fun getAttributes(): Map<String, Any> =
        mapOf(
            "file_name" to fileName,
            "class_name" to className,
            "line_number" to lineNumber,
            "message" to message,
            "error" to error
        )
}
