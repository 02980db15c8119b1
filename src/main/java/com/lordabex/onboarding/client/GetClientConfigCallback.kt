/*
 * Maps the result of the client-config request onto OnboardingClient.Response and delivers it
 * through the callback lambda. A network failure yields ConnectionError. Otherwise the success or
 * error body is boiled down to one string, and a table of HTTP code ranges decides between Success
 * and the matching OnboardingError, both carrying code and string. Exceptions from parsing are
 * turned into UnknownError.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import com.lordabex.onboarding.client.OnboardingClient.Response
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * The body type is String, so any non-null success body enters the JSON branch and must parse as a
 * JSON object.
 */
internal class GetClientConfigCallback (
    private val callback: (Response) -> Unit
)  : Callback<String> {

    /**
     * No code or message is known here, so ConnectionError gets no arguments.
     */
    override fun onFailure(call: Call<String>, error: Throwable)
        { callback(Response.Failure(OnboardingError.ConnectionError())) }


    override fun onResponse(call: Call<String>, response: retrofit2.Response<String>)
    {
        // Wrapping both parsing and dispatch means a malformed body still produces a callback, as
        // UnknownError(500, exception text).
        try
        {
            // A body carrying a user token yields the token itself, otherwise the whole body
            val errorStr =
                if(response.body() is String)
                {
                    val body = response.body()as String
                    val jsonObj = JSONObject(body)
                    // A body such as {"message":"ok","user_token":"t1"} produces "t1"; any other
                    // object produces its own JSON text.
                    if(jsonObj.has("message") && jsonObj.has("user_token") ) jsonObj.getString("user_token")
                    else jsonObj.toString()
                }
                else if (response.errorBody() != null)
                {
                    // The error body is read here and not read again; only its nullity is checked
                    // in the fallback case.
                    val jsonObj = JSONObject(response.errorBody()!!.string())
                    // A missing detail gives "", and a non-String detail throws
                    // ClassCastException, caught below.
                    if (jsonObj.has("detail")) jsonObj["detail"] as String else ""
                }
                else ""

            when(response.code())
            {
                in 200..203 -> callback(Response.Success(OnboardingResponse(response.code(), errorStr)))
                // Listed ahead of 205..299, so 204 becomes InsufficientFaces, while 200..203 and
                // 205..299 are successes.
                204 -> callback(Response.Failure(OnboardingError.InsufficientFaces(response.code(), errorStr)))
                in 205..299 -> callback(Response.Success(OnboardingResponse(response.code(), errorStr)))
                // 401 and 403 both map to InvalidUserToken; 409 and 422 have their own error
                // types, and the rest of 400..499 is ClientError.
                401, 403 -> callback(Response.Failure(OnboardingError.InvalidUserToken(response.code(), errorStr)))
                400, 402 -> callback(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                in 404..408 -> callback(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                409 -> callback(Response.Failure(OnboardingError.DataAlreadyExistsError(response.code(), errorStr)))
                in 410..421 -> callback(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                422 -> callback(Response.Failure(OnboardingError.SelfieLimitReachedError(response.code(), errorStr)))
                in 423..499 -> callback(Response.Failure(OnboardingError.ClientError(response.code(), errorStr)))
                in 500..599 -> callback(Response.Failure(OnboardingError.ServerError(response.code(), errorStr)))
                else ->
                {
                    // Covers only codes outside 200..599; with no error body the call counts as
                    // Success with an empty string.
                    if(response.errorBody() == null) callback(Response.Success(OnboardingResponse(response.code(), "")))
                    else callback(Response.Failure(OnboardingError.UnknownError()))
                }
            }
        }
        catch (error: Exception)
            { callback(Response.Failure(OnboardingError.UnknownError(500, error.toString()))) }
    }
}
