/*
 * Converts a Rect into a map, with x and y taken from its left and top edges.
 */
package com.lordabex.onboarding.analysis

import android.graphics.Rect
import java.util.HashMap

internal fun rectToMap(documentRect: Rect): HashMap<String, Int> = HashMap<String, Int>().apply {
    put("x", documentRect.left)
    put("y", documentRect.top)
    put("width", documentRect.width())
    put("height", documentRect.height())
}
