/*
 * Event with one attribute: getAttributes builds a new map from the current, mutable doc_side
 * value.
 */
package com.lordabex.onboarding.events.new_.doccountryselector.action

import com.lordabex.onboarding.events.Event

class DocAutoSent(
    var doc_side: String,
) : Event(2) {

    override fun getAttributes(): MutableMap<String, Any> {
        return mutableMapOf(
            "doc_side" to this.doc_side,
        )
    }
}
