/*
 * Analytics Event subclass that passes 2 to the Event constructor and overrides nothing.
 */
package com.lordabex.onboarding.events.new_.stepselector.screen

import com.lordabex.onboarding.analytics.Event

class StepSelector: Event(2)
