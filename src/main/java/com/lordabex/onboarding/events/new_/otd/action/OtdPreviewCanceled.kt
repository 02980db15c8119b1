/*
 * Declares an Event subclass with no fields and the inherited attributes unchanged.
 */
package com.lordabex.onboarding.events.new_.otd.action

import com.lordabex.onboarding.analytics.Event

class OtdPreviewCanceled: Event(2)
