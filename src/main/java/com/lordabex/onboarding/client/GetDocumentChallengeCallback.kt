/*
 * Converts the outcome of the document-challenge request into OnboardingClient.Response for the
 * callback lambda. Connection failures become ConnectionError. A response has its body, or else
 * its error body, reduced to one string. Its HTTP code then selects Success or an OnboardingError
 * subtype carrying the code and string. Any exception in that work is reported as UnknownError
 * with code 500.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import com.lordabex.onboarding.client.OnboardingClient.Response
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * The overrides below use String? type arguments, so a null body is allowed; the is-String check
 * is false for null and falls through to the error body.
 */
internal class GetDocumentChallengeCallback (
    private val callback: (Response) -> Unit
)  : Callback<String> {

    /**
     * The Throwable is discarded, and the failure carries no code or text.
     */
    override fun onFailure(call: Call<String?>, error: Throwable)
        { callback(Response.Failure(OnboardingError.ConnectionError())) }


    override fun onResponse(call: Call<String?>, response: retrofit2.Response<String?>)
    {
        // Parsing can throw for non-JSON text or a non-String detail; the catch makes sure the
        // callback still receives a Failure.
        try
        {
            // A body carrying a user token yields the token itself, otherwise the whole body
            val errorStr =
                if(response.body() is String)
                {
                    val body = response.body()as String
                    val jsonObj = JSONObject(body)
                    // Given {"message":"ok","user_token":"x9"} the result is "x9"; an object
                    // missing either key is returned as its full JSON text.
                    if(jsonObj.has("message") && jsonObj.has("user_token") ) jsonObj.getString("user_token")
                    else jsonObj.toString()
                }
                else if (response.errorBody() != null)
                {
                    // An empty or non-object error body makes this constructor throw, reported as
                    // UnknownError(500, ...).
                    val jsonObj = JSONObject(response.errorBody()!!.string())
                    // A response of 404 with detail "not found" becomes ClientError(404, "not
                    // found"); without detail the text is "".
                    if (jsonObj.has("detail")) jsonObj["detail"] as String else ""
                }
                else ""

            when(response.code())
            {
                in 200..203 -> callback(Response.Success(OnboardingResponse(response.code(), errorStr)))
                // Matched before 205..299, so 204 is a failure here while every other 2xx code
                // succeeds.
                204 -> callback(Response.Failure(OnboardingError.InsufficientFaces(response.code(), errorStr)))
                in 205..299 -> callback(Response.Success(OnboardingResponse(response.code(), errorStr)))
                // 401 and 403 mean InvalidUserToken; 400, 402, 404..408, 410..421 and 423..499 all
                // fall to ClientError.
                401,403 -> callback(Response.Failure(OnboardingError.InvalidUserToken(response.code(), errorStr)))
                400, 402 -> callback(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                in 404..408 -> callback(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                // 409 is singled out as DataAlreadyExistsError, and 422 below as
                // SelfieLimitReachedError.
                409 -> callback(Response.Failure(OnboardingError.DataAlreadyExistsError(response.code(), errorStr)))
                in 410..421 -> callback(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                422 -> callback(Response.Failure(OnboardingError.SelfieLimitReachedError(response.code(), errorStr)))
                in 423..499 -> callback(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                in 500..599 -> callback(Response.Failure(OnboardingError.ServerError(response.code(), errorStr)))
                else ->
                {
                    // Only codes outside 200..599 reach this branch; an error body here gives
                    // UnknownError without code or text.
                    if(response.errorBody() == null) callback(Response.Success(OnboardingResponse(response.code(), "")))
                    else callback(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        }
        catch (error: Exception)
            { callback(Response.Failure(OnboardingError.UnknownError(500, error.toString()))) }

    }
}
