/*
 * Turns the outcome of a Retrofit call into one OnboardingClient.Response and hands it to the
 * result lambda given at construction. A transport failure becomes ConnectionError. A received
 * response is first reduced to one text, then its HTTP code picks Success or a specific
 * OnboardingError carrying that code and text. Parsing errors are caught, so the lambda still gets
 * a Failure.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import com.lordabex.onboarding.client.OnboardingClient.Response
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * The body type is Any, so a successful body converted to something other than a String skips the
 * JSON branch and leaves the text empty.
 */
internal class EnqueueCallback (
    private val result: (Response) -> Unit
)  : Callback<Any> {

    /**
     * ConnectionError is built with no arguments; the Throwable is not passed on.
     */
    override fun onFailure(call: Call<Any>, error: Throwable)
        { result(Response.Failure(OnboardingError.ConnectionError())) }


    override fun onResponse(call: Call<Any>, response: retrofit2.Response<Any>)
    {
        // Any exception thrown while parsing is reported as UnknownError with code 500 and the
        // exception text, even when the HTTP code was a success.
        try
        {
            // A body carrying a user token yields the token itself, otherwise the whole body
            val errorStr =
                if(response.body() is String)
                {
                    val body = response.body()as String
                    val jsonObj = JSONObject(body)
                    // For example {"message":"ok","user_token":"abc"} yields "abc", while a body
                    // lacking either key is re-serialised whole by toString.
                    if(jsonObj.has("message") && jsonObj.has("user_token") ) jsonObj.getString("user_token")
                    else jsonObj.toString()
                }
                else if (response.errorBody() != null)
                {
                    // Text that is empty or not a JSON object makes the JSONObject constructor
                    // throw, which ends in the catch below.
                    val jsonObj = JSONObject(response.errorBody()!!.string())
                    // A detail that is not a String fails the cast and also ends in the catch; a
                    // 401 with detail "expired" gives InvalidUserToken(401, "expired").
                    if (jsonObj.has("detail")) jsonObj["detail"] as String else ""
                }
                else ""

            when (response.code())
            {
                in 200..203 -> result(Response.Success(OnboardingResponse(response.code(), errorStr)))
                // 204 is matched before the 205..299 range, so it is the only 2xx code reported as
                // a failure.
                204 ->  result(Response.Failure(OnboardingError.InsufficientFaces(response.code(), errorStr)))
                in 205..299 -> result(Response.Success(OnboardingResponse(response.code(), errorStr)))
                401,403 ->  result(Response.Failure(OnboardingError.InvalidUserToken(response.code(), errorStr)))
                400, 402 ->  result(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                in 404..408 ->  result(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                409 ->  result(Response.Failure(OnboardingError.DataAlreadyExistsError(response.code(), errorStr)))
                in 410..421 ->  result(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                422 ->  result(Response.Failure(OnboardingError.SelfieLimitReachedError(response.code(), errorStr)))
                in 423..499 ->  result(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                in 500..599 -> result(Response.Failure(OnboardingError.ServerError(response.code(), errorStr)))
                else ->
                {
                    // Reached only for codes outside 200..599, such as 1xx or 3xx; both outcomes
                    // drop the text computed above.
                    if(response.errorBody() == null) result(Response.Success(OnboardingResponse(response.code(), "")))
                    else result(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        }
        catch (error: Exception)
            { result(Response.Failure(OnboardingError.UnknownError(500, error.toString()))) }

    }
}
