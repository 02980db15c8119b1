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
