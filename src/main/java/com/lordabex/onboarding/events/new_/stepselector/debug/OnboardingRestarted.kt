/*
 * Analytics Event subclass that forwards the caller's eventVersion to Event and overrides nothing.
 */
package com.lordabex.onboarding.events.new_.stepselector.debug

import com.lordabex.onboarding.analytics.Event

class OnboardingRestarted(eventVersion: Int): Event(eventVersion)
