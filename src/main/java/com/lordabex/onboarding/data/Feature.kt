package com.lordabex.onboarding.data

import com.google.gson.annotations.SerializedName

/**
 * Summary for the state of a client feature
 */
data class Feature(
    @SerializedName("description") val description: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("state") val state: String? = null
)
