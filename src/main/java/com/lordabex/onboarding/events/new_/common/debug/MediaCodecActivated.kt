/*
 * Event fixed at version 2 with no parameters and no getAttributes override.
 */
package com.lordabex.onboarding.events.new_.common.debug

import com.lordabex.onboarding.analytics.Event

internal class MediaCodecActivated : Event(
    version = 2
)
