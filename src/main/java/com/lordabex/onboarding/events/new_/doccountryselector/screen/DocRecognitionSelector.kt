/*
 * Declares an Event subclass that adds no fields or attribute overrides.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.screen

import com.lordabex.onboarding.analytics.Event

class DocRecognitionSelector: Event(2)
