/*
 * Declares an Event subclass with no fields and the inherited attributes unchanged.
 */
package com.lordabex.onboarding.events.new_.selfiecapture.debug

import com.lordabex.onboarding.analytics.Event

class SelfieTriggerActivated: Event(2)
