/*
 * Maps the Retrofit String result of a document-properties request to an
 * OnboardingClient.Response, using the same status-code table as CreateDocumentCallback except
 * that HTTP 422 becomes SelfieLimitReachedError. onResponse extracts a payload string, chooses the
 * result type from the code and hands it to the lambda. onFailure reports ConnectionError.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds only the caller's lambda, and each path through either method ends in a call to it.
 */
internal class DocumentPropertiesCallback(private val callback: (response: OnboardingClient.Response) -> Unit): Callback<String> {
    override fun onFailure(call: Call<String>, error: Throwable) {
        // The Throwable is dropped, so the caller cannot tell one kind of transport failure from
        // another.
        callback(OnboardingClient.Response.Failure(OnboardingError.ConnectionError()))
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {

        try {
            // A success body yields the user_token when message is also present, otherwise the
            // whole object re-serialized. An error body yields only its detail string, or "" when
            // there is none.
            val body = if(response.body() is String) {
                val result = response.body() as String
                val data = JSONObject(result)
                if(data.has("message") && data.has("user_token")) {
                    data.getString("user_token")
                }else {
                    data.toString()
                }
            }
            else if (response.errorBody()!=null){
                val result = response.errorBody()!!.string()
                val data = JSONObject(result)
                if(data.has("detail"))
                    // A detail that is not a JSON string fails this cast, and the catch reports it
                    // as UnknownError(500, ...).
                    data.get("detail") as String
                else
                    ""
            }
            else {
                ""
            }

            // Branch order matters: 204 is mapped to a failure even though it is 2xx.
            val result = when(response.code()) {
                // 200s success with data
                in 200..203 -> {
                    OnboardingClient.Response.Success(OnboardingResponse(response.code(), body))
                }
                204 -> {
                    // With no body from Retrofit on 204, this normally produces
                    // InsufficientFaces(204, "").
                    OnboardingClient.Response.Failure(OnboardingError.InsufficientFaces(response.code(), body))
                }
                // 200s with no expected data
                in 205..299 -> {
                    OnboardingClient.Response.Success(OnboardingResponse(response.code(), body))
                }
                // 401, 403s invalid user token
                401, 403 -> {
                    OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(response.code(), body))
                }
                // 400, 402
                400, 402 -> {
                    OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), body))
                }
                // 404s - 408s
                in 404..408 -> {
                    OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), body))
                }
                // 409:  Already existing biometrics
                409 -> {
                    OnboardingClient.Response.Failure(OnboardingError.DataAlreadyExistsError(response.code(), body))
                }
                // 410s - 421s
                in 410..421 -> {
                    OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), body))
                }
                422 ->
                {
                    // Here 422 becomes SelfieLimitReachedError(422, detail), where the
                    // create-document callback reports DocumentLimitReachedError.
                    OnboardingClient.Response.Failure(OnboardingError.SelfieLimitReachedError(response.code(), body))
                }
                // 423s - 499s
                in 423..499 -> {
                    OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), body))
                }

                // Server errors
                in 500..599 -> {
                    OnboardingClient.Response.Failure(OnboardingError.ServerError(response.code(), body))
                }
                // other errors
                else -> {
                    // Codes outside 200 to 599 return straight after delivering, skipping
                    // callback(result). The result is UnknownError when an error body exists,
                    // otherwise Success with an empty string.
                    return if(response.errorBody() != null){
                        callback(OnboardingClient.Response.Failure(OnboardingError.UnknownError()))
                    }
                    else {
                        callback(OnboardingClient.Response.Success(OnboardingResponse(response.code(), "")))
                    }
                }
            }
            callback(result)
        }
        catch (e: Exception) {
            // Catches JSON and cast failures, and exceptions thrown by the lambda inside the try,
            // reporting each as status 500 with the exception text.
            callback(OnboardingClient.Response.Failure(OnboardingError.UnknownError(500, "$e")))
        }
    }

}
