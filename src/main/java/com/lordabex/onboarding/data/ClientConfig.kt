/*
 * Gson-parsed client configuration with a by-name feature check.
 */
package com.lordabex.onboarding.data

import com.google.gson.annotations.SerializedName

data class ClientConfig(
    @SerializedName("features") val feature: List<Feature>? = null,
    @SerializedName("credentials_type") val credentialsType: CredentialsType? = null
) {
    fun hasFeature(name: String): Boolean {
        // Matches on name only, ignoring state; a null list gives false.
        return feature?.find { it.name == name } != null
    }
}
