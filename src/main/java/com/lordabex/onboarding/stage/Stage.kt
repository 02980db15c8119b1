package com.lordabex.onboarding.stage

import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.data.ClientConfig
import org.json.JSONException
import org.json.JSONObject

interface Stage {

    fun getType(): DocumentType

    fun getName(): String

    fun isOptional(): Boolean

    fun setClientConfig(clientConfig: ClientConfig)

    fun startStage(parent: AppCompatActivity)

    @Throws(JSONException::class)
    fun updateFromUserStatus(userStatusJson: JSONObject)

    @Throws(JSONException::class)
    fun updateLimitReached(userStatusJson: JSONObject)

    fun setCountry(country: String)

    /** Whether this stage is completed */
    fun isCompleted(): Boolean

    fun setCompleted(completed: Boolean)

    /** Whether this stage can be used */
    fun isUnlocked(): Boolean

    fun setUnlocked(unlocked: Boolean)

    /** Whether this stage limit is reached */
    fun isLimitReached(): Boolean

    /**
     * Unlocks this stage when it is not completed yet and every previous stage is completed.
     */
    fun updateUnlocked(previousStages: List<Stage>)

    object StageHelper {
        // Shared by stages so every implementation applies the same unlock rule.
        fun updateUnlocked(simpleStage: Stage, previousStages: List<Stage>) {
            // A completed stage is always locked, so it cannot be started again; an empty
            // previousStages list unlocks any stage not yet completed.
            simpleStage.setUnlocked(if (simpleStage.isCompleted()) {
                false
            } else {
                previousStages.all { it.isCompleted() }
            })
        }
    }
}
