/*
 * Plain Event subclass without attributes; only its class identifies it.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.events.Event

class DocManualUploaded : Event(2)
