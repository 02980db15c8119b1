/*
 * Computes the rectangle, in canvas pixels, where capture guides are drawn. The orientation
 * overload maps horizontal to an aspect ratio of 0.64 and vertical to its inverse, 1.5625, then
 * delegates to the ratio overload. That overload builds a band across the width for ratios below
 * 1, and a box sized from a vertical band for other ratios.
 */
package com.lordabex.onboarding.ux

import android.graphics.Rect

fun getGuidesRect(
    guidesOrientation: GuidesOrientation,
    canvasWidth: Int,
    canvasHeight: Int
): Rect =
    getGuidesRect(
        if (guidesOrientation == GuidesOrientation.HORIZONTAL) 0.64f else 1 / 0.64f,
        canvasWidth,
        canvasHeight
    )

fun getGuidesRect(aspectRatio: Float, canvasWidth: Int, canvasHeight: Int): Rect {
    val height = canvasHeight
    val width = canvasWidth
    val aspectRatioScreen = height.toFloat() / width.toFloat()

    // Landscape guides span the width; portrait guides are sized from the vertical band
    return if (aspectRatio < 1.0f) {
        val yMedium = 0.43 * height
        // Example with width 1000, height 2000 and ratio 0.64: the box is 900 wide, so 900 * 0.64
        // = 576 and yOffset = 288. Around yMedium 860 that gives Rect(50, 572, 950, 1148).
        val yOffset = (0.9f * width.toFloat()).toInt().times(aspectRatio).toInt() / 2.0
        val leftMargin = (0.05f * width.toFloat()).toInt()
        val rightMargin = (0.95f * width.toFloat()).toInt()
        Rect(leftMargin, (yMedium - yOffset).toInt(), rightMargin, (yMedium + yOffset).toInt())
    } else {
        val topCoef = when {
            // Height over width: screens below 1.7 start the band at 25% of height, taller ones at
            // 20%.
            aspectRatioScreen < 1.7 -> 0.25f
            else -> 0.2f
        }
        val bottomCoef = 0.7f
        val xMedium = 0.5 * width
        // Box width is the band height divided by the ratio, centred on xMedium, with integer
        // truncation at each step.
        val xOffset = (((bottomCoef - topCoef).times(height).toInt() * 1.0) / aspectRatio).toInt() / 2.0
        Rect((xMedium - xOffset).toInt(), (height * topCoef).toInt(), (xMedium + xOffset).toInt(), (height * bottomCoef).toInt())
    }
}
