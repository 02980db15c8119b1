package com.lordabex.onboarding.utils

import android.graphics.Rect

/**
 * Stores the rectangle as origin plus size, not as its right and bottom edges. For example, left
 * 10, right 30 gives x 10, width 20.
 */
fun rectToHashMap(documentRect: Rect) = hashMapOf(
    "x" to documentRect.left,
    "y" to documentRect.top,
    "width" to documentRect.width(),
    "height" to documentRect.height()
)

/**
 * Splits a camelCase name into lower-case words joined by separator: "sdkDocTypeSelected" with "."
 * gives "sdk.doc.type.selected".
 */
fun String.snakeCased(separator: String): String =
    replace(Regex("([a-z0-9])([A-Z])"), "$1$separator$2").lowercase()
