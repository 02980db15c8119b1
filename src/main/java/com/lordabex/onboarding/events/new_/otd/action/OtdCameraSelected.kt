package com.lordabex.onboarding.events.new_.otd.action

import com.lordabex.onboarding.analytics.Event

/*
OTD NEW EVENTS
 */

class OtdCameraSelected: Event(2)
