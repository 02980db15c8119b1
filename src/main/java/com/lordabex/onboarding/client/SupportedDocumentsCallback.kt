/*
 * Turns a Retrofit Callback<String> outcome into a call to a Kotlin lambda taking
 * OnboardingClient.Response. A transport failure becomes a ConnectionError. Otherwise, onResponse
 * first extracts a text from the success body or the error body, then maps the HTTP status code to
 * Success or to one of several OnboardingError types that carry that text. Any exception thrown
 * during that work, such as a body that is not JSON, is caught and reported as UnknownError with
 * status 500.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupportedDocumentsCallback(private val callback: (OnboardingClient.Response) -> Unit) : Callback<String> {

    /**
     * Retrofit calls this when it got no usable HTTP response; the throwable is dropped, so the
     * lambda only sees a ConnectionError.
     */
    override fun onFailure(call: Call<String>, t: Throwable) {
        callback(OnboardingClient.Response.Failure(OnboardingError.ConnectionError()))
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {
            // A null body fails the is String check, so it falls through to the error body branch
            // and then to "".
            val responseText = when {
                response.body() is String -> {
                    val bodyText = response.body() as String
                    val jsonBody = JSONObject(bodyText)
                    when {
                        jsonBody.has("message") -> {
                            when {
                                // When both keys are present, only the token string is passed on;
                                // for example {"message":"ok","user_token":"abc"} yields "abc",
                                // and any other JSON is re-serialized whole.
                                jsonBody.has("user_token") -> jsonBody.getString("user_token")
                                else -> jsonBody.toString()
                            }
                        }
                        else -> jsonBody.toString()
                    }
                }
                (response.errorBody() != null) -> {
                    // string() consumes the error body stream, so it is read only here; a non-JSON
                    // error body throws and ends in the catch below.
                    val jsonBody = JSONObject(response.errorBody()!!.string())
                    when {
                        // The cast throws if detail is not a string, which also lands in the
                        // catch.
                        jsonBody.has("detail") -> jsonBody.get("detail") as String
                        else -> ""
                    }
                }
                else -> ""
            }
            // Each status code is matched once and the lambda is called once on this path; for
            // example, a 404 falls in 404..408 and becomes ClientError(404, text).
            when (response.code()) {
                in 200..203 -> callback(OnboardingClient.Response.Success(OnboardingResponse(status = response.code(), body = responseText)))
                // Although 204 lies in the 2xx range, it is reported as a failure; Retrofit gives
                // a 204 a null body, so the text here is usually "".
                204 -> callback(OnboardingClient.Response.Failure(OnboardingError.InsufficientFaces(status = response.code(), body = responseText)))
                in 205..299 -> callback(OnboardingClient.Response.Success(OnboardingResponse(status = response.code(), body = responseText)))
                // Both 401 and 403 map to an invalid token error.
                401, 403 -> callback(OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(status = response.code(), body = responseText)))
                400, 402 -> callback(OnboardingClient.Response.Failure(OnboardingError.ClientError(status = response.code(), body = responseText)))
                in 404..408 -> callback(OnboardingClient.Response.Failure(OnboardingError.ClientError(status = response.code(), body = responseText)))
                // A 409 conflict gets its own error type instead of a generic ClientError.
                409 -> callback(OnboardingClient.Response.Failure(OnboardingError.DataAlreadyExistsError(status = response.code(), body = responseText)))
                in 410..421 -> callback(OnboardingClient.Response.Failure(OnboardingError.ClientError(status = response.code(), body = responseText)))
                // A 422 is split out of the 4xx range as its own error type.
                422 -> callback(OnboardingClient.Response.Failure(OnboardingError.SelfieLimitReachedError(status = response.code(), body = responseText)))
                in 423..499 -> callback(OnboardingClient.Response.Failure(OnboardingError.ClientError(status = response.code(), body = responseText)))
                in 500..599 -> callback(OnboardingClient.Response.Failure(OnboardingError.ServerError(status = response.code(), body = responseText)))
                else -> {
                    // Any other code: treated as success only when there is no error body
                    if (response.errorBody() == null) {
                        // Any responseText is discarded here, and the success always carries an
                        // empty body.
                        callback(OnboardingClient.Response.Success(OnboardingResponse(status = response.code(), body = "")))
                    } else {
                        callback(OnboardingClient.Response.Failure(OnboardingError.UnknownError()))
                    }
                }
            }
        } catch (exception: Exception) {
            // The exception's toString becomes the body, and status 500 is reported whatever code
            // the server sent.
            callback(OnboardingClient.Response.Failure(OnboardingError.UnknownError(status = 500, body = "$exception")))
        }
    }
}
