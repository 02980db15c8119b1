/*
 * Turns each Retrofit outcome into one call of the constructor's lambda with an
 * OnboardingClient.Response. The message comes from the JSON body on success or from the error
 * body's detail field. The status code alone then decides between Success and the OnboardingError
 * subtypes, and the message is passed along unchanged.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import java.net.HttpURLConnection
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IdentifyDocumentCallback(private val callback: (OnboardingClient.Response) -> Unit): Callback<String> {
    /**
     * Retrofit calls this when the request got no HTTP response; the Throwable is dropped, so
     * callers see only a ConnectionError.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        callback(OnboardingClient.Response.Failure(OnboardingError.ConnectionError()))
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {
            val message: String = if (response.body() is String) {
                val string = response.body() as String
                val json = JSONObject(string)

                // A body with both `message` and `user_token` yields the user token,
                // any other body is passed on as the whole JSON text.
                if (json.has("message") && json.has("user_token"))
                    json.getString("user_token")
                else json.toString()

            } else if (response.errorBody() != null) {
                // string() reads and closes the error stream, so the error body can be read only
                // once; the later errorBody() null check only tests the reference.
                val string = response.errorBody()!!.string()

                val json = JSONObject(string)

                if (json.has("detail")) json["detail"] as String else ""
            } else ""

            // Codes 200..299 except 204 succeed. 401 and 403 map to InvalidUserToken, 409 to
            // DataAlreadyExistsError, 422 to SelfieLimitReachedError, all other 4xx to
            // ClientError, and 5xx to ServerError. For example, a 403 with {"detail":"expired"}
            // gives InvalidUserToken(403, "expired").
            val onboardingResponse = when (response.code()) {
                in 200..203 -> OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
                204 -> OnboardingClient.Response.Failure(OnboardingError.InsufficientFaces(response.code(), message))
                in 205..299 -> OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
                401, 403 -> OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(response.code(), message))
                400, 402 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
                in 404..408 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
                409 -> OnboardingClient.Response.Failure(OnboardingError.DataAlreadyExistsError(response.code(), message))
                in 410..421 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
                422 ->
                    OnboardingClient.Response.Failure(
                        OnboardingError.SelfieLimitReachedError(response.code(), message)
                    )
                in 423..499 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
                in 500..599 -> OnboardingClient.Response.Failure(OnboardingError.ServerError(response.code(), message))
                else -> {
                    // Reached only for codes outside every range above; an absent error body
                    // counts as success with an empty message.
                    if (response.errorBody() == null)
                        callback(
                            OnboardingClient.Response.Success(OnboardingResponse(response.code(), ""))
                        )
                    else callback(OnboardingClient.Response.Failure(OnboardingError.UnknownError()))
                    // return skips the shared callback below, so the lambda is not called a second
                    // time.
                    return
                }
            }

            callback(onboardingResponse)
        } catch (e: Exception) {
            callback(
                OnboardingClient.Response.Failure(
                    OnboardingError.UnknownError(
                        HttpURLConnection.HTTP_INTERNAL_ERROR,
                        e.toString()
                    )
                )
            )
        }
    }
}
