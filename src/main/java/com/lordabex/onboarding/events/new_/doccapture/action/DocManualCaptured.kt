/*
 * Event at version 2 that takes no arguments and adds no attributes.
 */
package com.lordabex.onboarding.events.new_.doccapture.action

import com.lordabex.onboarding.analytics.Event

internal class DocManualCaptured : Event(
    version = 2
)
