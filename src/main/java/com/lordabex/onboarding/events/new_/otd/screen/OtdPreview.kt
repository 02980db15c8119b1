/*
 * Declares an Event subclass that adds no fields or attribute overrides.
 */
package com.lordabex.onboarding.events.new_.otd.screen

import com.lordabex.onboarding.analytics.Event

class OtdPreview: Event(2)
