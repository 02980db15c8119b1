/*
 * Base for analytics events: construction stamps each instance with a generated id, a name taken
 * from its concrete class and a GMT timestamp. toMap and toJson wrap these, with device metadata
 * and subclass attributes, under one "data" key.
 */
package com.lordabex.onboarding.events

import com.lordabex.onboarding.api.Onboarding
import com.lordabex.onboarding.utils.DeviceInfo
import com.lordabex.onboarding.utils.snakeCased

import org.json.JSONObject

abstract class Event(var eventVersion: Int = 1) {
    var eventId: String? = null
    var eventName: String? = null
    var eventOccurredOn: String? = null

    init {
        setEventId()
        setName()
        setOccurredOn()
    }

    private fun setEventId() {
        eventId = EventId.generate().value
    }

    private fun setName() {
        // javaClass is the runtime subclass, so each event type gets its own name with no
        // override.
        eventName = ("sdk" + javaClass.simpleName).snakeCased(".")
    }

    private fun setOccurredOn() {
        eventOccurredOn = toFormattedUTCString()
    }

    private fun getMeta(): Map<String, String> {
        return hashMapOf(
            "device_model" to DeviceInfo.deviceModel,
            "system_name" to DeviceInfo.platform,
            "system_version" to DeviceInfo.platformVersion,
            "sdk_platform" to Onboarding.sdkName,
            "sdk_version" to "v2.0.7"
        )
    }

    fun toMap(): Map<String, Any> {
        val dict = mutableMapOf<String, Any>()
        val attributes = getAttributes()
        val data = mutableMapOf<String, Any>()
        data["id"] = eventId!!
        data["type"] = eventName!!
        data["version"] = eventVersion.toString()
        data["occurred_on"] = eventOccurredOn!!
        data["meta"] = getMeta()
        // The attributes key is left out entirely when a subclass supplies none.
        if (attributes.isNotEmpty()) {
            data["attributes"] = attributes
        }
        dict["data"] = data
        return dict
    }

    fun toJson(): String {
        return JSONObject(toMap()).toString()
    }

    /**
     * Subclasses override this to add event-specific fields; the default adds none.
     */
    open fun getAttributes(): Map<String, Any> {
        return mutableMapOf()
    }
}
