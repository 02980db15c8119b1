/*
 * Declares an Event subclass that adds no fields or overridden members.
 */
package com.lordabex.onboarding.events.new_.otd.action

import com.lordabex.onboarding.analytics.Event

class OtdToPreviewGone: Event(2)
