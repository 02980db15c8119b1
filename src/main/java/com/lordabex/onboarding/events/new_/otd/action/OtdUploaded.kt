/*
 * Declares a field-less Event subclass with no getAttributes override.
 */
package com.lordabex.onboarding.events.new_.otd.action

import com.lordabex.onboarding.analytics.Event

class OtdUploaded: Event(2)
