/*
 * Analytics Event subclass that passes 2 to the Event constructor and overrides nothing.
 */
package com.lordabex.onboarding.events.new_.selfiechallenge.debug

import com.lordabex.onboarding.analytics.Event

class SelfieChallengeTimeout: Event(2)
