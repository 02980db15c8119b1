/*
 * Declares an Event subclass with no fields that keeps the inherited attributes.
 */
package com.lordabex.onboarding.events.new_.doccapture.screen

import com.lordabex.onboarding.analytics.Event

class DocCapture : Event(2)
