/*
 * Credential kinds that Gson maps from exact uppercase credentials_type strings.
 */
package com.lordabex.onboarding.data

import com.google.gson.annotations.SerializedName

enum class CredentialsType {
    @SerializedName("TRIAL") TRIAL,
    @SerializedName("DEVELOPMENT") DEVELOPMENT,
    @SerializedName("PRODUCTION") PRODUCTION
}
