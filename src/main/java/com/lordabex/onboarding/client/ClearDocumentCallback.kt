/*
 * Reduces a Retrofit response to a message string and a status-based OnboardingClient.Response,
 * which is delivered to the wrapped function. Connection failures carry no code. Any exception
 * during parsing becomes UnknownError with code 500.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Used by [OnboardingClient] to process the response from the "clear document" API call.
 */
internal class ClearDocumentCallback(
    private val callback: (OnboardingClient.Response) -> Unit
) : Callback<String> {

    /**
     * Reports only the kind of failure, without the code or message that the other paths carry.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        val result = OnboardingClient.Response.Failure(OnboardingError.ConnectionError())
        callback(result)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {

        fun getMessage(rawResponse: String): String {
            val jsonResponse = JSONObject(rawResponse)
            return when {
                // For example, a body of {"message":"done"} without "user_token" becomes the
                // message text {"message":"done"}.
                jsonResponse.has("message") && jsonResponse.has("user_token") -> jsonResponse.getString("user_token")
                else -> jsonResponse.toString()
            }
        }

        fun getMessage(rawError: ByteArray): String {
            val jsonError = JSONObject(String(rawError))
            return when {
                // If "detail" holds a number or an object, the String cast throws
                // ClassCastException, which the catch reports as UnknownError(500, ...).
                jsonError.has("detail") -> jsonError.get("detail") as String
                else -> String()
            }
        }

        try {

            val result: OnboardingClient.Response

            // errorBody().string() reads the stream here. The later errorBody() null check only
            // tests for its presence and does not read it again.
            val message = when (response.body()) {
                is String -> getMessage(response.body()!!)
                else -> when (response.errorBody()) {
                    null -> String()
                    else -> getMessage(response.errorBody()!!.string().toByteArray())
                }
            }

            when (response.code()) {
                in 200..203 -> result = OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
                // An empty 204 reply gives an empty message, but it is still reported as
                // InsufficientFaces.
                204 -> result = OnboardingClient.Response.Failure(OnboardingError.InsufficientFaces(response.code(), message))
                in 205..299 -> result = OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
                401, 403 -> result =
                    OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(response.code(), message))
                // 400 and 402 share ClientError with the 404..408, 410..421 and 423..499 ranges
                // below.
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
                        // A 3xx or 1xx code with no error body counts as Success with an empty
                        // message; the message parsed from any body is not used.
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
            // A non-JSON body, such as plain text "OK" on a 200, reaches here as a JSONException.
            val result =
                OnboardingClient.Response.Failure(OnboardingError.UnknownError(500, e.toString()))
            callback(result)
        }
    }
}
