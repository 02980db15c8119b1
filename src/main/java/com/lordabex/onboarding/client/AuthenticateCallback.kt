/*
 * Maps each Retrofit result into an OnboardingClient.Response for the stored function. A missing
 * HTTP response becomes ConnectionError. A received response is read into a message string, and
 * its status code then selects the Success or Failure variant. Parse or cast errors are reported
 * as UnknownError(500, text).
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Used by [OnboardingClient] to process the response from the "authenticate" API call.
 *
 * @property callback function that receives the processed result
 */
internal class AuthenticateCallback(
    private val callback: (OnboardingClient.Response) -> Unit
) : Callback<String> {

    /**
     * The Throwable is discarded, so callers cannot tell a timeout from a refused connection.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        val result = OnboardingClient.Response.Failure(OnboardingError.ConnectionError())
        callback(result)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {

        fun getMessage(rawResponse: String): String {
            val jsonResponse = JSONObject(rawResponse)
            return when {
                // Returns the token only when "message" and "user_token" are both present.
                // Otherwise the message is the whole body as JSON text.
                jsonResponse.has("message") && jsonResponse.has("user_token") -> jsonResponse.getString("user_token")
                else -> jsonResponse.toString()
            }
        }

        fun getMessage(rawError: ByteArray): String {
            val jsonError = JSONObject(String(rawError))
            return when {
                // Error bodies are parsed only for "detail"; any other shape gives an empty
                // message.
                jsonError.has("detail") -> jsonError.get("detail") as String
                else -> String()
            }
        }

        try {

            val result: OnboardingClient.Response

            val message = when (response.body()) {
                is String -> getMessage(response.body()!!)
                else -> when (response.errorBody()) {
                    null -> String()
                    else -> getMessage(response.errorBody()!!.string().toByteArray())
                }
            }

            // Together the branches cover every code from 200 to 599: for example, 401 and 403 map
            // to InvalidUserToken, 409 to DataAlreadyExistsError, 422 to SelfieLimitReachedError,
            // and the remaining 4xx codes to ClientError.
            when (response.code()) {
                in 200..203 -> result = OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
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
                        // This branch invokes the callback itself and returns, so the shared call
                        // after the when is skipped.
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
            // Runs for every code from 200 to 599.
            callback(result)

        } catch (e: Exception) {
            // Also reached when the callback itself throws.
            val result =
                OnboardingClient.Response.Failure(OnboardingError.UnknownError(500, e.toString()))
            callback(result)
        }
    }
}
