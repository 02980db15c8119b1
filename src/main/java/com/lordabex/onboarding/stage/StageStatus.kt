/*
 * Three stage states, each paired with a lowercase string value.
 */
package com.lordabex.onboarding.stage

enum class StageStatus(val value: String) {
    TO_DO("to_do"),

    DONE("done"),

    BLOCKED("blocked")
    ;
}
