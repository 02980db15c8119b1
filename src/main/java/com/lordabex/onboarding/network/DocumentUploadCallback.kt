/*
 * Turns the outcome of a Retrofit call with a String body into one OnboardingClient.Result, which
 * is passed to the lambda given at construction. onResponse first derives a message string from
 * the success body or from the error body's "detail". It then picks Success or a specific
 * OnboardingError by HTTP status. Parse failures end in UnknownError, and transport failures reach
 * onFailure as ConnectionError.
 */
package com.lordabex.onboarding.network

import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.OnboardingResponse
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DocumentUploadCallback(private val callback: (OnboardingClient.Result) -> Unit): Callback<String> {

    /**
     * Response listener.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {

            val errorBody: ResponseBody? = response.errorBody()
            // Order matters here: a non-null String body wins, then a non-null error body, and
            // otherwise the message is empty. A body that is not a JSON object throws, which ends
            // in the catch below.
            val message = when {
                response.body() is String -> {
                    // Both keys are needed to extract the token. For example,
                    // {"message":"ok","user_token":"abc"} with status 201 yields Success(201,
                    // "abc"); any other JSON body is passed on whole as its JSON text.
                    if(JSONObject(response.body() as String).has("message") && JSONObject(response.body() as String).has(
                            "user_token"
                        ) ) {
                        JSONObject(response.body() as String).getString("user_token")
                    } else {
                        JSONObject(response.body() as String).toString()
                    }
                }
                errorBody != null -> {
                    // The error body can only be read once
                    val errorJson = JSONObject(errorBody.string())
                    // A missing "detail" gives an empty message, and a non-string one fails the
                    // cast. For example, {"detail":"expired"} with status 401 yields
                    // InvalidUserTokenError(401, "expired").
                    if(errorJson.has("detail"))errorJson
                        .get("detail") as String
                    else
                        ""
                }
                else -> {
                    ""
                }
            }.toString()

            // The ranges do not overlap. Every 2xx code succeeds except 204, 4xx codes give
            // ClientError except those split out, 5xx codes give ServerError, and all other codes
            // reach else.
            when (response.code()) {
                in 200..203 -> callback(OnboardingClient.Result.Success(
                    message = OnboardingResponse(response.code(), "$message")
                ))

                // Retrofit returns no body for a 204, so this failure's message is normally empty.
                204 -> callback(OnboardingClient.Result.Failure(
                    error = OnboardingError.InsufficientFacesError(response.code(), "$message")
                ))

                in 205..299 -> callback(OnboardingClient.Result.Success(
                    message = OnboardingResponse(response.code(), "$message")
                ))

                401, 403 -> callback(OnboardingClient.Result.Failure(
                    error = OnboardingError.InvalidUserTokenError(response.code(), "$message")
                ))

                400, 402 -> callback(OnboardingClient.Result.Failure(
                    error = OnboardingError.ClientError(response.code(), "$message")
                ))

                in 404..408 -> callback(OnboardingClient.Result.Failure(
                    error = OnboardingError.ClientError(response.code(), "$message")
                ))

                409 -> callback(OnboardingClient.Result.Failure(
                    error = OnboardingError.DataAlreadyExistsError(response.code(), "$message")
                ))

                in 410..421 -> callback(OnboardingClient.Result.Failure(
                    error = OnboardingError.ClientError(response.code(), "$message")
                ))

                422 -> callback(OnboardingClient.Result.Failure(
                    error = OnboardingError.SelfieLimitReachedError(response.code(), "$message")
                ))

                in 423..499  -> callback(OnboardingClient.Result.Failure(
                    error = OnboardingError.ClientError(response.code(), "$message")
                ))

                in 500..599  -> callback(OnboardingClient.Result.Failure(
                    error = OnboardingError.ServerError(response.code(), "$message")
                ))

                else -> if (response.errorBody() == null) {
                    callback(OnboardingClient.Result.Success(
                        message = OnboardingResponse(response.code(), "")
                    ))
                } else
                    callback(OnboardingClient.Result.Failure(
                        error = OnboardingError.UnknownError()
                    ))
            }
        }catch (e: Exception){
            // Exceptions thrown by the callback also land here, so the callback would then be
            // called again with this failure. The 500 is fixed and is not the HTTP code.
            val errorMsg = e.toString()
            callback(OnboardingClient.Result.Failure(
                error = OnboardingError.UnknownError(500, errorMsg)
            ))
        }
    }

    /**
     * Failure Listener.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        // The throwable is discarded, so every transport failure looks the same to callers.
        callback(OnboardingClient.Result.Failure(
            OnboardingError.ConnectionError()
        ))
    }
}
