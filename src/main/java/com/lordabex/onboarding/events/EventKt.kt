/*
 * Formats the current moment as a GMT timestamp string, used by default for each Event's
 * occurrence time.
 */
@file:JvmName("EventKt")

package com.lordabex.onboarding.events

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun toFormattedUTCString(dateFormat: String = "yyyy-MM-dd HH:mm:ss.SSSSSS"): String {
    val formatter = SimpleDateFormat(dateFormat, Locale.US)
    formatter.timeZone = TimeZone.getTimeZone( "gmt")
    return formatter.format(Date())
}
