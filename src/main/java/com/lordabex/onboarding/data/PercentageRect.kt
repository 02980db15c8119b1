/*
 * Immutable value for a rectangle's origin and size as floats.
 */
package com.lordabex.onboarding.data

data class PercentageRect(val x: Float, val y: Float, val width: Float, val height: Float)
