/*
 * Converts each Retrofit outcome of a String call into an OnboardingClient Result for the supplied
 * lambda. A response is reduced to a text, either the user_token from a JSON body that also has a
 * message, the re-serialised body, or the error body's detail, and is then sorted by status. In
 * that sort, 204 becomes InsufficientFacesError, 401 and 403 InvalidUserTokenError, 409
 * DataAlreadyExistsError, 422 SelfieLimitReachedError, 5xx ServerError, and the other 4xx codes
 * ClientError. Transport failures and exceptions become ConnectionError and UnknownError.
 */
package com.lordabex.onboarding.network

import com.lordabex.onboarding.document.OnboardingError.ClientError
import com.lordabex.onboarding.document.OnboardingError.ConnectionError
import com.lordabex.onboarding.document.OnboardingError.DataAlreadyExistsError
import com.lordabex.onboarding.document.OnboardingError.InsufficientFacesError
import com.lordabex.onboarding.document.OnboardingError.InvalidUserTokenError
import com.lordabex.onboarding.document.OnboardingError.SelfieLimitReachedError
import com.lordabex.onboarding.document.OnboardingError.ServerError
import com.lordabex.onboarding.document.OnboardingError.UnknownError
import com.lordabex.onboarding.document.OnboardingResponse
import com.lordabex.onboarding.network.OnboardingClient.Result as ApiResult
import com.lordabex.onboarding.network.OnboardingClient.Result.Failure as ApiFailure
import com.lordabex.onboarding.network.OnboardingClient.Result.Success as ApiSuccess
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import org.json.JSONObject

/**
 * Basic callback translates results/errors to network-independent Result
 */
internal class SimpleResultCallback(private val callback: (ApiResult) -> Unit): Callback<String> {
    /**
     * The Throwable is not forwarded, so timeouts and unreachable hosts look alike to the caller.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        callback(ApiFailure(ConnectionError()))
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {

        try {
            // Obtain response text depending on the result
            val responseText: String =
                if (response.body() is String) {
                    // A null body fails the is String test, so it falls through to the error-body
                    // branch or to an empty text.
                    val responseBody = JSONObject(response.body() as String)
                    // Both keys must be present; {"user_token":"x"} alone returns the whole JSON
                    // text rather than x.
                    if (responseBody.has("message") && responseBody.has("user_token"))
                        responseBody.getString("user_token")
                    else
                        responseBody.toString()
                } else if (response.errorBody() != null) {
                    // Non-JSON error content throws here, and the catch then reports it as
                    // UnknownError.
                    val errorBody = JSONObject(response.errorBody()!!.string())
                    // A detail that is not a string makes the cast throw, which also ends in the
                    // catch block.
                    if (errorBody.has("detail")) errorBody.get("detail") as String else ""
                }else
                    ""

            // Map response to ApiResult
            val statusCode = response.code()
            // 400 is reported as a ClientError together with the other unspecialised 4xx codes.
            val res: ApiResult = when (statusCode) {
                in 200..203 -> {
                    ApiSuccess(OnboardingResponse(statusCode, responseText))
                }
                // 204 is reported as an insufficient faces error
                204 -> {
                    ApiFailure(InsufficientFacesError(statusCode, responseText))
                }
                // Other 2xx responses are returned as success
                in 205..299 -> {
                    ApiSuccess(OnboardingResponse(statusCode, responseText))
                }
                401, 403 -> ApiFailure(InvalidUserTokenError(statusCode, responseText))
                400, 402 -> ApiFailure(ClientError(statusCode, responseText))
                in 404..408 -> ApiFailure(ClientError(statusCode, responseText))
                409 -> ApiFailure(
                    DataAlreadyExistsError(statusCode, responseText)
                )
                in 410..421 -> ApiFailure(ClientError(statusCode, responseText))
                // For example, a 422 with {"detail":"too many"} gives SelfieLimitReachedError(422,
                // "too many").
                422 -> ApiFailure(
                    SelfieLimitReachedError(
                        statusCode, responseText
                    )
                )
                in 423..499 -> ApiFailure(ClientError(statusCode, responseText))

                in 500..599 -> ApiFailure(
                    ServerError(statusCode, responseText)
                )
                else -> if (response.errorBody() != null) {
                    // Codes 300..399 fall through to here as well as codes outside 200..599; this
                    // error drops both the status and the text.
                    ApiFailure(UnknownError())
                } else {
                    ApiSuccess(OnboardingResponse(statusCode, ""))
                }
            }

            // Return the result
            callback(res)

        } catch (exception: Exception) {
            // Any parsing or cast exception is reported with status 500 and the exception's
            // toString(), whatever the server's status was.
            callback(ApiFailure(UnknownError(500, exception.toString())))
        }
    }
}
