/*
 * Holds the settings of one onboarding stage; only stage is required, and the rest default to
 * null.
 */
package com.lordabex.onboarding

import kotlinx.serialization.Serializable

@Serializable(with = StageConfigSerializer::class)
class StageConfig (
    val stage: String,
    val type: String? = null,
    val issuingCountry: String? = null,
    val otdTitle: String? = null,
    val category: String? = null
)
