/*
 * Version 2 Event with no constructor parameters and no attribute override.
 */
package com.lordabex.onboarding.events.new_.doccapture.action

import com.lordabex.onboarding.analytics.Event

internal class DocManualRetried: Event(
    version = 2
)
