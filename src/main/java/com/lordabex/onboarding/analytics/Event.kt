/*
 * Base class for analytics events. On construction it stamps a random id, a type taken from the
 * runtime subclass name and a GMT timestamp. toMap wraps these under a data key, together with
 * device and SDK metadata and any subclass attributes. Publishers serialize that map, either
 * directly or through toJson.
 */
package com.lordabex.onboarding.analytics

import com.lordabex.onboarding.analysis.DeviceInfo
import com.lordabex.onboarding.document.OnboardingStarter
import com.lordabex.onboarding.utils.snakeCased
import org.json.JSONObject

/**
 * version is sent as a string, so 1 becomes "1".
 */
abstract class Event(private val version: Int = 1) {
    private var id: String? = null
    var type: String? = null
        private set
    private var occurredOn: String? = null

    /**
     * Subclasses override this to add fields; an empty map means no attributes key is written.
     */
    open fun getAttributes(): Map<String, Any> = mutableMapOf()
    /**
     * Rebuilt on every toMap call, so device and SDK values are read at serialization time, unlike
     * the timestamp.
     */
    private fun buildMetadata(): Map<String, String> {
        val md = hashMapOf(
            "device_model" to DeviceInfo.getDeviceName(),
            "system_name" to DeviceInfo.getOsName(),
            "system_version" to DeviceInfo.getOsVersion(),
            "sdk_platform" to OnboardingStarter.getSdkName(),
            "sdk_version" to "v2.0.7"
            )
        return md
    }

    /**
     * Runs in the base constructor before any subclass fields are set; it uses only the class
     * name, which is already available then.
     */
    init {
        assignId()
        assignType()
        assignOccurredOn()
    }

    private fun assignId() {
        id = EventId.create().value
    }

    private fun assignType() {
        // The runtime subclass name is used, so DocRecognitionIdentified starts as
        // sdkDocRecognitionIdentified before it is passed through snakeCased with a dot.
        type = "sdk${this.javaClass.simpleName}".snakeCased(".")
    }

    private fun assignOccurredOn() {
        // Fixed at creation, so a delayed publish still reports when the event was built.
        occurredOn = format()
    }

    /**
     * The !! checks hold because init assigns id, type and occurredOn before any call can reach
     * this method.
     */
    fun toMap(): Map<String, Any> {
        val attributes = getAttributes()
        return mutableMapOf<String, Any>("data" to mutableMapOf<String, Any>(
            "id" to id!!,
            "type" to type!!,
            "version" to "${version}",
            "occurred_on" to occurredOn!!,
            "meta" to buildMetadata()).apply {
                if (attributes.isNotEmpty())
                    this.put("attributes", attributes)
            }
        )
    }

    fun toJson(): String {
        val jsonObject = JSONObject(toMap())
        return jsonObject.toString()
    }
}
