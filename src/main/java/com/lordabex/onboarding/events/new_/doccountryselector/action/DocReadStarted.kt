/*
 * Declares a field-less Event subclass that adds nothing to the Event base.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.analytics.Event

class DocReadStarted: Event(2)
