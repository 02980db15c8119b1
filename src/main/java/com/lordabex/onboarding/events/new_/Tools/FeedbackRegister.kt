package com.lordabex.onboarding.events.new_.Tools

import java.util.Date

class FeedbackRegister {

    private var currentName: String? = null
    private var lastChangeTime: Date = Date()
    private var entries: MutableList<HashMap<String, Any>> = mutableListOf()

    /**
     * Repeating the current name does nothing; a change closes the previous name's entry with its
     * elapsed time.
     */
    fun recordName(name: String) {
        if (currentName == null) {
            // If currentName is null, initialize it to the provided name and
            // the last change time to the current date and time
            currentName = name
            lastChangeTime = Date()

        } else if (currentName != name) {
            // If currentName is not null and it's different from the provided name,
            // add a new entry to entries with the previous name and time elapsed
            val newTime = Date()
            // Time is measured from the last name change, not from creation.
            val elapsedTime = elapsedTime(lastChangeTime, newTime)
            entries.add(hashMapOf("name" to (currentName ?: ""), "time" to elapsedTime))
            currentName = name
            lastChangeTime = newTime
        }
    }

    /**
     * Adds the still-open name's entry on each call, so calling twice records it twice and returns
     * the live list.
     */
    fun collectEntries(): List<HashMap<String, Any>> {
        if (currentName != null) {
            val newTime = Date()
            val elapsedTime = elapsedTime(lastChangeTime, newTime)
            // If currentName is not null, return the complete list including
            // the last entry with the remaining time elapsed
            entries.add(hashMapOf("name" to (currentName ?: ""), "time" to elapsedTime))
        }
        return entries
    }
}

/**
 * Seconds from start to end, with millisecond precision.
 */
private fun elapsedTime(start: Date, end: Date): Double = (end.time - start.time) / 1000.0
