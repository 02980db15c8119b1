/*
 * Declares a field-less Event subclass that adds nothing to the Event base.
 */
package com.lordabex.onboarding.events.new_.selfiecapture.debug

import com.lordabex.onboarding.analytics.Event

class SelfieVideoSent: Event(2)
