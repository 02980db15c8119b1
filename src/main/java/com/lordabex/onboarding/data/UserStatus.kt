package com.lordabex.onboarding.data

import com.google.gson.annotations.SerializedName

/**
 * Summary for the current status of a user
 */
data class UserStatus(
    @SerializedName("documents") val documents: List<Documents>? = null,
    @SerializedName("other_trusted_documents") val otherTrustedDocuments: List<Feature>? = null,
    @SerializedName("uploaded_face") val uploadedSelfie: Boolean
)
