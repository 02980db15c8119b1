package com.lordabex.onboarding.data

import com.google.gson.annotations.SerializedName

/**
 * Summary documents
 */
data class Documents(
    @SerializedName("documents") val documents: String? = null
)
