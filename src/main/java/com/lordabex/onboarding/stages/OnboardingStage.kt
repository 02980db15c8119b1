/*
 * Contract every onboarding step implements: it refreshes status from a user-status JSON, derives
 * activation from earlier steps, and launches itself from an activity.
 */
package com.lordabex.onboarding.stages

import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.data.ClientConfig
import org.json.JSONObject

interface OnboardingStage {

    var typeStage: TypeStage

    var isCompleted: Boolean

    var isActive: Boolean

    val defaultCountry: String?

    var clientConfig: ClientConfig?

    var limitReached: Boolean

    var needsDocumentDetector: Boolean

    fun updateIsCompleted(userStatusJson: JSONObject)

    fun updateIsActive(previousStages: List<OnboardingStage>) {
        // An empty previousStages list makes all() true, so an uncompleted first stage is active;
        // a completed stage is never active.
        isActive = if (isCompleted) false else previousStages.all {prevStage -> prevStage.isCompleted}
    }

    fun updateLimitReached(userStatusJson: JSONObject)

    fun setSelectedCountry(country: String)

    fun execute(parent: AppCompatActivity)
}
