/*
 * Marker type for anything a frame callback can receive; it declares no members.
 */
package com.lordabex.onboarding.vision

interface DetectionOutcome
