/*
 * Declares an Event subclass with no fields and no getAttributes override.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.analytics.Event

class DocCaptureAnimationShown: Event(2)
