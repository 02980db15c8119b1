/*
 * Screen-level Event with no attributes; only its class identifies it.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.screen

import com.lordabex.onboarding.events.Event

class DocCountrySelector : Event(2)
