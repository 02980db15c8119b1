/*
 * Declares an Event subclass with no fields and no getAttributes override.
 */
package com.lordabex.onboarding.events.new_.otd.action

import com.lordabex.onboarding.analytics.Event

class OtdFileSelected: Event(2)
