/*
 * Turns a PDF upload's Retrofit String response into one OnboardingClient.Result for the lambda
 * given at construction. It derives a message from the body or the error body, then maps the
 * status code. Every 2xx code is a success, and 401/403, 409 and 422 have their own error types.
 * Other 4xx and 5xx codes get generic errors, while exceptions and transport failures become
 * UnknownError or ConnectionError.
 */
package com.lordabex.onboarding.network

import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.OnboardingResponse
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Same parsing and status mapping as DocumentUploadCallback except for 204, so changes should be made to both
 * together.
 */
internal class PdfUploadCallback(private val callback: (OnboardingClient.Result) -> Unit): Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {
            val errorBody: ResponseBody? = response.errorBody()
            val message = when {
                response.body() is String -> {
                    // The token is returned only when both "message" and "user_token" exist. A
                    // body of {"user_token":"t"} alone is passed through whole as its JSON text.
                    if(JSONObject(response.body() as String).has("message") && JSONObject(response.body() as String).has("user_token") ) {
                        JSONObject(response.body() as String).getString("user_token")
                    } else {
                        JSONObject(response.body() as String).toString()
                    }
                }
                errorBody != null -> {
                    // The error body can only be read once
                    val errorJson = JSONObject(errorBody.string())
                    // A non-string "detail" throws ClassCastException, which the catch reports as
                    // UnknownError with the exception text.
                    if(errorJson.has("detail"))errorJson.get("detail") as String else ""
                }
                else -> {
                    ""
                }
            }.toString()

            // A 1xx or 3xx code, or one above 599, reaches else, where only the presence of an
            // error body decides between success and failure.
            when (response.code()) {
                in 200..203 -> callback(OnboardingClient.Result.Success(message = OnboardingResponse(response.code(), "$message")))
                // A 204 is a success here, since this call uploads a PDF.
                204 -> callback(OnboardingClient.Result.Success(message = OnboardingResponse(response.code(), "$message")))
                in 205..299 -> callback(OnboardingClient.Result.Success(message = OnboardingResponse(response.code(), "$message")))
                401, 403 -> callback(OnboardingClient.Result.Failure(OnboardingError.InvalidUserTokenError(response.code(), "$message")))
                400, 402 -> callback(OnboardingClient.Result.Failure(OnboardingError.ClientError(response.code(), "$message")))
                in 404..408 -> callback(OnboardingClient.Result.Failure(OnboardingError.ClientError(response.code(), "$message")))
                409 -> callback(OnboardingClient.Result.Failure(OnboardingError.DataAlreadyExistsError(response.code(), "$message")))
                in 410..421 -> callback(OnboardingClient.Result.Failure(OnboardingError.ClientError(response.code(), "$message")))
                422 -> callback(OnboardingClient.Result.Failure(OnboardingError.SelfieLimitReachedError(response.code(), "$message")))
                in 423..499 -> callback(OnboardingClient.Result.Failure(OnboardingError.ClientError(response.code(), "$message")))
                in 500..599 -> callback(OnboardingClient.Result.Failure(OnboardingError.ServerError(response.code(), "$message")))
                else -> if (response.errorBody() == null) {
                    // The derived message is dropped, so this success carries an empty string.
                    callback(OnboardingClient.Result.Success(message = OnboardingResponse(response.code(), "")))
                } else
                    callback(OnboardingClient.Result.Failure(OnboardingError.UnknownError()))
            }
        }catch (e: Exception){
            val errorMsg = e.toString()
            // The code 500 is fixed here whatever the HTTP status was, and the message is the
            // exception's toString.
            val unknownError = OnboardingError.UnknownError(500, errorMsg)
            callback(OnboardingClient.Result.Failure(unknownError))
        }
    }

    override fun onFailure(call: Call<String>, error: Throwable) {
        // The error argument is ignored, so no cause reaches the caller.
        callback(OnboardingClient.Result.Failure(OnboardingError.ConnectionError()))
    }
}
