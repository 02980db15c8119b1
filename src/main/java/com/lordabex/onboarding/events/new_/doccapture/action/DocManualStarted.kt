/*
 * Event at version 2 built without arguments; getAttributes is inherited unchanged.
 */
package com.lordabex.onboarding.events.new_.doccapture.action

import com.lordabex.onboarding.analytics.Event

internal class DocManualStarted : Event(
    version = 2
)
