/*
 * Event fixed at version 2, with no fields and no getAttributes override.
 */
package com.lordabex.onboarding.events.new_.doccapture.action

import com.lordabex.onboarding.analytics.Event

internal class DocManualUploaded : Event(
    version = 2
)
