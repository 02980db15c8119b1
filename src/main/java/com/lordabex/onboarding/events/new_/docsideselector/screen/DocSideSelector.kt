/*
 * Declares a field-less Event subclass that keeps the inherited attributes.
 */
package com.lordabex.onboarding.events.new_.docsideselector.screen

import com.lordabex.onboarding.analytics.Event

class DocSideSelector: Event(2)
