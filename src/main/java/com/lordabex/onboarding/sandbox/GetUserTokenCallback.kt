/*
 * Applies the create-user mapping to the token lookup reply. A 200 body with "message" or
 * "user_token" becomes Success, a non-string body becomes UNKNOWN_ERROR, and other statuses become
 * typed failures.
 */
package com.lordabex.onboarding.sandbox

import com.lordabex.onboarding.signup.SignUpError
import com.lordabex.onboarding.signup.SignUpResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONObject

internal class GetUserTokenCallback(private val callback: (SignUpResult) -> Unit): Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        callback(SignUpResult.Failure(SignUpError.CONNECTION_ERROR))
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val code = response.code()
        if (code == 200) {
            val result = response.body()
            if (result is String) {
                JSONObject(result).let {
                    if (!it.isNull("message")) callback(SignUpResult.Success(it.getString("message")))
                    else callback(SignUpResult.Success(it.getString("user_token")))
                    // This return exits onResponse from inside the inline let, so nothing after
                    // the if runs.
                    return
                }

            } else callback(SignUpResult.Failure(SignUpError.UNKNOWN_ERROR))

        } else when (code) {
            // Specific codes come before the ranges: 409 yields USER_ALREADY_EXISTS, not
            // CLIENT_ERROR.
            401 -> SignUpError.INVALID_TRIAL_TOKEN
            409 -> SignUpError.USER_ALREADY_EXISTS
            in 400..499 -> SignUpError.CLIENT_ERROR
            in 500..599 -> SignUpError.SERVER_ERROR
            else -> SignUpError.UNKNOWN_ERROR
        }.let {
            callback(SignUpResult.Failure(it))
        }
    }
}
