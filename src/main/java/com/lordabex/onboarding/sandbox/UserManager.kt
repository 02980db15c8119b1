/*
 * Signs a user up against the sandbox API and then fetches their token. createUser first posts the
 * user. On success or an already-exists conflict, it asks for the token by email and hands that
 * result to the caller; any other failure is passed straight through. Both requests carry the
 * trial token as a bearer credential, and every result arrives asynchronously through the
 * callbacks.
 */
package com.lordabex.onboarding.sandbox

import com.lordabex.onboarding.ApiEndpoints
import com.lordabex.onboarding.analysis.DeviceInfo
import com.lordabex.onboarding.signup.SignUpError
import com.lordabex.onboarding.signup.SignUpResult
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

internal class UserManager(private val trialToken: String) {
    private val baseUrl = ApiEndpoints.sandboxApiBaseUrl
    /**
     * Built once in init; every request from this instance goes through it.
     */
    private var sandboxService: SandboxService

    init {
        val client = OkHttpClient.Builder().build()
        val retrofit =
            Retrofit.Builder().client(client).baseUrl(baseUrl).addConverterFactory(ScalarsConverterFactory.create())
                .build()
        sandboxService = retrofit.create(SandboxService::class.java)
    }

    private fun sendCreateUser(userInfo: UserInfo, callback: (SignUpResult) -> Unit) {
        // Null or empty names are set to "" on the caller's own UserInfo object, which keeps the
        // !! below from throwing.
        if (userInfo.firstName.isNullOrEmpty()) userInfo.firstName = ""
        if (userInfo.lastName.isNullOrEmpty()) userInfo.lastName = ""

        sandboxService.createUser(
            "Bearer $trialToken",
            userInfo.email,
            userInfo.firstName!!,
            userInfo.lastName!!,
            DeviceInfo.getOsName(),
            DeviceInfo.getOsVersion(),
            DeviceInfo.getDeviceName()
        )
            .enqueue(CreateUserCallback(callback))
    }


    fun createUser(userInfo: UserInfo, callback: (SignUpResult) -> Unit) {
        sendCreateUser(userInfo) { responseCreateUser: SignUpResult ->
            when (responseCreateUser) {
                is SignUpResult.Failure -> {
                    // Only the 409 conflict continues to the token lookup.
                    if (responseCreateUser.error != SignUpError.USER_ALREADY_EXISTS) {
                        callback(responseCreateUser)
                        return@sendCreateUser
                    }

                    // An already existing user is answered with its token
                    getUserToken(email = userInfo.email) { responseGetUserToken: SignUpResult ->
                        callback(responseGetUserToken)
                    }
                    return@sendCreateUser
                }
                is SignUpResult.Success -> {
                    // The create reply's payload is dropped; the caller receives the token
                    // lookup's result instead.
                    getUserToken(email = userInfo.email) { responseGetUserToken: SignUpResult ->
                        callback(responseGetUserToken)
                    }
                    return@sendCreateUser
                }
            }
        }
    }

    fun getUserToken(email: String, callback: (SignUpResult) -> Unit) {
        sandboxService.getUserToken("Bearer $trialToken", email).enqueue(GetUserTokenCallback(callback))
    }
}
