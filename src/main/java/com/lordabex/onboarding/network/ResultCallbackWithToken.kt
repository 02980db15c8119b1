/*
 * Converts each Retrofit outcome of a String call into an OnboardingClient Result for the supplied
 * lambda, using the same text extraction and status table as the basic callbacks except that HTTP
 * 422 becomes a DocumentLimitReachedError. The text is the user_token when the success JSON has
 * both message and user_token; otherwise it is the whole success JSON, or the error body's detail,
 * or empty. Statuses are then mapped range by range. Parsing or mapping exceptions become
 * UnknownError(500, ...), and transport failures become a ConnectionError.
 */
package com.lordabex.onboarding.network

import com.lordabex.onboarding.document.OnboardingError.ClientError
import com.lordabex.onboarding.document.OnboardingError.ConnectionError
import com.lordabex.onboarding.document.OnboardingError.DataAlreadyExistsError
import com.lordabex.onboarding.document.OnboardingError.DocumentLimitReachedError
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
 * Callback that translates results/errors to network-independent Result.
 * An HTTP 422 is reported as a document limit error, and the callback fires once.
 */
internal class ResultCallbackWithToken(private val callback: (ApiResult) -> Unit) :
    Callback<String> {
    /**
     * The Throwable is discarded; only a ConnectionError with no status or text reaches the
     * caller.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        val res =
            ApiFailure(ConnectionError())
        if (res.error is SelfieLimitReachedError) {
            callback(
                ApiFailure(
                    DocumentLimitReachedError(
                        res.error.statusCode, res.error.message
                    )
                )
            )
        }
        callback(res)
    }

    /**
     * Every path through this method ends with callback(res) on the mapped or exception result.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {

        try {
            // Obtain response text depending on the result
            val responseText: String =
                if (response.body() is String) {
                    // JSONObject throws on text that is not a JSON object, such as an array or
                    // plain text, which sends control to the catch below.
                    val responseBody = JSONObject(response.body() as String)
                    // For example, {"message":"ok","user_token":"t1"} with status 201 ends as
                    // Success(201, "t1").
                    if (responseBody.has("message") && responseBody.has("user_token"))
                        responseBody.getString("user_token")
                    else
                        responseBody.toString()
                } else if (response.errorBody() != null) {
                    // Calling string() consumes the error body, so the later errorBody() null
                    // check in the else branch only tests presence, not content.
                    val errorBody = JSONObject(response.errorBody()!!.string())
                    // A missing detail gives an empty text; a numeric or object detail fails the
                    // cast and ends as UnknownError(500, ...).
                    if (errorBody.has("detail")) errorBody.get("detail") as String else ""
                } else
                    ""

            // Map response to ApiResult
            val statusCode = response.code()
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
                // A 422 whose error body is {"detail":"limit"} yields
                // DocumentLimitReachedError(422, "limit").
                422 -> ApiFailure(
                    DocumentLimitReachedError(
                        statusCode, responseText
                    )
                )
                in 423..499 -> ApiFailure(ClientError(statusCode, responseText))

                in 500..599 -> ApiFailure(
                    ServerError(statusCode, responseText)
                )
                else -> {
                    // Codes outside 200..599 (including 1xx) reach here; they
                    // fail only when an error body exists, otherwise they succeed with empty text.
                    if (response.errorBody() != null) {
                        // Codes 300..399 also reach this branch, because no range covers them;
                        // this UnknownError keeps neither the status nor the text.
                        ApiFailure(UnknownError())
                    } else {
                        // Here the extracted responseText is ignored and the success always
                        // carries an empty text.
                        ApiSuccess(OnboardingResponse(statusCode, ""))
                    }
                }
            }

            // Return the result
            if (res is ApiFailure) {
                // A 422 is already a DocumentLimitReachedError, so this check does not fire and
                // the callback runs once.
                if (res.error is SelfieLimitReachedError) {
                    callback(
                        ApiFailure(
                            DocumentLimitReachedError(
                                res.error.statusCode, res.error.message
                            )
                        )
                    )
                }
            }
            // This delivers the mapped result, whether it is a success or a failure.
            callback(res)

        } catch (exception: Exception) {
            // The 500 is set here and does not reflect the real response status; the text is the
            // exception's toString().
            val res =
                ApiFailure(
                    UnknownError(
                        500,
                        exception.toString()
                    )
                )
            if (res.error is SelfieLimitReachedError) {
                callback(
                    ApiFailure(
                        DocumentLimitReachedError(
                            res.error.statusCode, res.error.message
                        )
                    )
                )
            }
            callback(res)
        }
    }
}
