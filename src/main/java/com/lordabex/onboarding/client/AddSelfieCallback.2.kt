/*
 * Turns the Retrofit outcome of a call into one OnboardingClient.Response and passes it to the
 * function given at construction. A transport failure becomes a ConnectionError. Otherwise the
 * body or error body is first reduced to a message string, and the HTTP status code then picks a
 * Success or a Failure variant that carries the code and that message. An exception thrown while
 * parsing or mapping is caught and reported as UnknownError with code 500 and the exception text.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Used by [OnboardingClient] to process the response from the "add new selfie" API call.
 */
internal class AddSelfieCallback(
    private val callback: (OnboardingClient.Response) -> Unit
) : Callback<String> {

    override fun onFailure(call: Call<String>, error: Throwable) {
        val result = OnboardingClient.Response.Failure(OnboardingError.ConnectionError())
        callback(result)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {

        // The success body must be a JSON object, or JSONObject throws and the catch below takes
        // over. For example, {"message":"ok","user_token":"t1"} yields "t1", while {"id":5} yields
        // the whole object serialised again.
        fun getMessage(rawResponse: String): String {
            val jsonResponse = JSONObject(rawResponse)
            return when {
                jsonResponse.has("message") && jsonResponse.has("user_token") -> jsonResponse.getString("user_token")
                else -> jsonResponse.toString()
            }
        }

        // Without a "detail" key the message is empty; a "detail" that is not a string fails the
        // cast and also ends in the catch.
        fun getMessage(rawError: ByteArray): String {
            val jsonError = JSONObject(String(rawError))
            return when {
                jsonError.has("detail") -> jsonError.get("detail") as String
                else -> String()
            }
        }

        try {

            val result: OnboardingClient.Response

            // The message is built before the status code is checked. So an unparsable error body
            // on a 500 reports UnknownError(500, ...), not ServerError.
            val message = when (response.body()) {
                is String -> getMessage(response.body()!!)
                else -> when (response.errorBody()) {
                    null -> String()
                    else -> getMessage(response.errorBody()!!.string().toByteArray())
                }
            }

            when (response.code()) {
                in 200..203 -> result = OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
                // 204 is the one 2xx code treated as a failure.
                204 -> result = OnboardingClient.Response.Failure(OnboardingError.InsufficientFaces(response.code(), message))
                in 205..299 -> result = OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
                401, 403 -> result =
                    OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(response.code(), message))
                400, 402 -> result = OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
                in 404..408 -> result =
                    OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
                409 -> result =
                    OnboardingClient.Response.Failure(OnboardingError.DataAlreadyExistsError(response.code(), message))
                in 410..421 -> result =
                    OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
                422 -> result =
                    OnboardingClient.Response.Failure(OnboardingError.SelfieLimitReachedError(response.code(), message))
                in 423..499 -> result =
                    OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
                in 500..599 -> result =
                    OnboardingClient.Response.Failure(OnboardingError.ServerError(response.code(), message))
                else -> {
                    // Other codes count as success only when there is no error body
                    result = if (response.errorBody() == null) {
                        // Codes outside 200..599, such as 302 or 101, arrive here. With no error
                        // body the caller gets Success with that code and an empty message, and
                        // the method returns before result is assigned.
                        callback(
                            OnboardingClient.Response.Success(OnboardingResponse(response.code(), String()))
                        )
                        return
                    } else {
                        OnboardingClient.Response.Failure(OnboardingError.UnknownError())
                    }
                    callback(result)
                    return
                }
            }
            callback(result)

        } catch (e: Exception) {
            val result =
                OnboardingClient.Response.Failure(OnboardingError.UnknownError(500, e.toString()))
            callback(result)
        }
    }
}
