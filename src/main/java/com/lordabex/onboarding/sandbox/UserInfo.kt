/*
 * Holds a user's email and optional names; the names are mutable.
 */
package com.lordabex.onboarding.sandbox

data class UserInfo(
    val email: String,
    var firstName: String?,
    var lastName: String?
)
