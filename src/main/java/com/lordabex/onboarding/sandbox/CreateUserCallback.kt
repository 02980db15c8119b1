/*
 * Turns the server's reply to a create-user request into a SignUpResult and passes it to the given
 * function, calling that function exactly once for a transport failure, a non-200 status or a 200
 * reply.
 */
package com.lordabex.onboarding.sandbox

import com.lordabex.onboarding.signup.SignUpError
import com.lordabex.onboarding.signup.SignUpResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONObject

internal class CreateUserCallback(private val callback: (SignUpResult) -> Unit) : Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        callback(SignUpResult.Failure(SignUpError.CONNECTION_ERROR))
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        val code: Int = response.code()
        // Only status 200 reads the body; every other status is mapped to an error below.
        if (code == 200) {
            val result: Any? = response.body()
            if (result is String) {
                JSONObject(result).let {
                    // A non-null "message" takes priority over "user_token"; whichever string is
                    // read becomes the Success payload.
                    if (!it.isNull("message")) callback(SignUpResult.Success(it.getString("message")))
                    else callback(SignUpResult.Success(it.getString("user_token")))
                }

            } else callback(SignUpResult.Failure(SignUpError.UNKNOWN_ERROR))

        } else when (code) {
            // 401 and 409 come before the ranges because when takes the first branch that matches.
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
