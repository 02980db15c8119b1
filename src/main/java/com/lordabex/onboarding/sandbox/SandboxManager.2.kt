package com.lordabex.onboarding.sandbox

import com.lordabex.onboarding.auth.AuthenticationError
import com.lordabex.onboarding.auth.Response
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * Maps every outcome of an asynchronous call to one Response; the callback is invoked exactly once
 * per call, never with a raw HTTP result.
 */
internal inline fun <reified T> Call<T>.enqueue(crossinline result: (Response) -> Unit) {
    this.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, error: Throwable) {
            result(Response.Failure(AuthenticationError.CONNECTION_ERROR))
        }

        override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
            // Order matters: 401 and 409 must precede the 400..499 range, otherwise they would be
            // reported as CLIENT_ERROR.
            when (response.code()) {
                200 -> {
                    val body = response.body()
                    // A 200 whose body is not a String, including a null body, is reported as
                    // UNKNOWN_ERROR.
                    if (body is String) {
                        val jsonResponse = JSONObject(body)

                        // A non-null "message" wins over "user_token", so one branch serves both
                        // the message replies and the token reply.
                        if (!jsonResponse.isNull("message")) {
                            result(Response.Success(jsonResponse.getString("message")))
                        } else {
                            result(Response.Success(jsonResponse.getString("user_token")))
                        }

                    } else {
                        result(Response.Failure(AuthenticationError.UNKNOWN_ERROR))
                    }
                }
                401 -> {
                    result(Response.Failure(AuthenticationError.INVALID_TRIAL_TOKEN))
                }
                409 -> {
                    result(Response.Failure(AuthenticationError.USER_ALREADY_EXISTS))
                }
                in 400..499 -> {
                    result(Response.Failure(AuthenticationError.CLIENT_ERROR))
                }
                in 500..599 -> {
                    result(Response.Failure(AuthenticationError.SERVER_ERROR))
                }
                else -> {
                    result(Response.Failure(AuthenticationError.UNKNOWN_ERROR))
                }
            }
        }
    })
}
