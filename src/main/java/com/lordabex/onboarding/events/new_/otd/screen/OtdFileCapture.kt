/*
 * Declares a field-less Event subclass that relies on the Event base.
 */
package com.lordabex.onboarding.events.new_.otd.screen

import com.lordabex.onboarding.analytics.Event

class OtdFileCapture: Event(2)
