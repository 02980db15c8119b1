/*
 * Declares a field-less Event subclass that relies entirely on the Event base.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.analytics.Event

class DocCountrySearched: Event(2)
