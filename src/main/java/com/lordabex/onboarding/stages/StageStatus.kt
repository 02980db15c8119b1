/*
 * Maps each stage status to a lowercase string form.
 */
package com.lordabex.onboarding.stages

enum class StageStatus(val string: String) {
    TO_DO("to_do"),
    DONE("done"),
    BLOCKED("blocked")
}
