/*
 * Event carrying doc_side; each getAttributes call returns a fresh map holding the current value.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.events.Event

class DocManualSent(
    var doc_side: String,
) : Event(2) {

    override fun getAttributes(): MutableMap<String, Any> {
        return mutableMapOf(
            "doc_side" to this.doc_side,
        )
    }
}
