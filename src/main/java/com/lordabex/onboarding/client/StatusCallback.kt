/*
 * Maps the result of a Retrofit call returning a String into one OnboardingClient.Response
 * delivered to the constructor's lambda. The body text is parsed as JSON to get a message, and the
 * status code picks the Success or OnboardingError variant. Network failures and parse exceptions
 * each collapse into a single error type.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import java.net.HttpURLConnection
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StatusCallback(private val callback: (OnboardingClient.Response) -> Unit): Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        callback(OnboardingClient.Response.Failure(OnboardingError.ConnectionError()))
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {
            // The is-check also rules out a null body, so a 2xx response with no content falls
            // through to the error-body check and then to an empty message.
            val message: String = if (response.body() is String) {
                val string = response.body() as String
                val json = JSONObject(string)
                // A body with both `message` and `user_token` yields the user token,
                // any other body is passed on as the whole JSON text.
                if (json.has("message") && json.has("user_token"))
                    json.getString("user_token")
                else json.toString()

            } else if (response.errorBody() != null) {
                val string = response.errorBody()!!.string()
                val json = JSONObject(string)
                // json["detail"] indexes through JSONObject.get, which throws when the key is
                // absent; the has check prevents that and gives "" instead.
                if (json.has("detail")) json["detail"] as String else ""
            } else ""

            // Worked cases: a 500 with {"detail":"boom"} gives ServerError(500, "boom"), and a 200
            // with {"status":"done"} gives Success(200, '{"status":"done"}'), the whole JSON text.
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
                    // A code outside 200..599 not matched above, such as 1xx, lands here; if an
                    // error body is present, the result is UnknownError with its default
                    // arguments.
                    if (response.errorBody() == null)
                        callback(
                            OnboardingClient.Response.Success(OnboardingResponse(response.code(), ""))
                        )
                    else callback(OnboardingClient.Response.Failure(OnboardingError.UnknownError()))
                    return
                }
            }

            callback(onboardingResponse)
        } catch (e: Exception) {
            // HTTP_INTERNAL_ERROR is 500, so any exception while reading or parsing is reported as
            // code 500 with the exception text, whatever the real status was.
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
