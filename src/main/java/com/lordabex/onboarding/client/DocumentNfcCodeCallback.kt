/*
 * Adapts a Retrofit Callback<String> to the lambda given in the constructor, so each call ends in
 * one OnboardingClient.Response. onResponse derives a message from the success or error JSON body,
 * then chooses Success or a specific OnboardingError by status code. Transport failures become
 * ConnectionError, and parse exceptions become UnknownError.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import java.net.HttpURLConnection
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DocumentNfcCodeCallback(private val callback: (OnboardingClient.Response) -> Unit): Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        callback(OnboardingClient.Response.Failure(OnboardingError.ConnectionError()))
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {
            // Retrofit fills body() only for 2xx responses and errorBody() otherwise; with
            // neither, the message is empty. For example, {"message":"ok","user_token":"t1"} gives
            // "t1".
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
                // Only a string detail is kept: {"detail":"taken"} gives "taken", and a missing
                // key gives "". A non-string value throws ClassCastException, which the catch
                // below turns into UnknownError.
                if (json.has("detail")) json["detail"] as String else ""
            } else ""

            // Branches are tried in order and each code matches one of them. For example, 409 with
            // detail "taken" gives DataAlreadyExistsError(409, "taken"), while 204 counts as a
            // failure even though it is 2xx.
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
                    // This is reached only for codes outside 200..599 that are not listed above,
                    // such as 1xx.
                    if (response.errorBody() == null)
                        // The derived message is ignored here: with no error body the result is
                        // Success with an empty message, otherwise UnknownError with its default
                        // arguments.
                        callback(
                            OnboardingClient.Response.Success(OnboardingResponse(response.code(), ""))
                        )
                    else callback(OnboardingClient.Response.Failure(OnboardingError.UnknownError()))
                    return
                }
            }

            callback(onboardingResponse)
        } catch (e: Exception) {
            // Non-JSON text, such as an HTML error page, makes JSONObject throw and ends here as
            // UnknownError with 500 and the exception text.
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
