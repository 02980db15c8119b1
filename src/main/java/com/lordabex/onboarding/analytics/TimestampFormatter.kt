/*
 * Formats the current time in GMT with a US locale, for event timestamps.
 */
package com.lordabex.onboarding.analytics

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * In the default pattern, S counts milliseconds, so six S pad them with zeros: 42 ms prints as
 * 000042.
 */
@SuppressLint("SimpleDateFormat")
fun format(dateFormat: String = "yyyy-MM-dd HH:mm:ss.SSSSSS"): String {
    val sdf = SimpleDateFormat(dateFormat, Locale.US)
    sdf.timeZone = TimeZone.getTimeZone("gmt")
    return sdf.format(Date())
}
