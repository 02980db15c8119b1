/*
 * Declares a field-less Event subclass with no overridden members of its own.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.screen

import com.lordabex.onboarding.analytics.Event

class DocRecognitionCapture: Event(2)
