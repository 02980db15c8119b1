/*
 * Declares an Event subclass with no fields and no getAttributes override.
 */
package com.lordabex.onboarding.events.new_.selfiecapture.debug

import com.lordabex.onboarding.analytics.Event

class SelfieVideoStartFailed: Event(2)
