/*
 * Turns each Retrofit String response into an OnboardingClient.Result for onResult. onResponse
 * extracts a data string from the JSON success body or the JSON error body. It then selects
 * Success or an OnboardingError subtype from the HTTP status. onFailure covers requests that never
 * produced a response.
 */
package com.lordabex.onboarding.network

import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 *  Custom handling of web service responses at the callback level
 */
internal class PlainResponseCallback(private val onResult: (OnboardingClient.Result) -> Unit): Callback<String> {

    override fun onFailure(call: Call<String>, error: Throwable) {
        val errorResponse = OnboardingClient.Result.Failure(OnboardingError.ConnectionError())
        onResult(errorResponse)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {
            // For 204 and 205 Retrofit supplies neither body nor errorBody, so the data string
            // stays empty.
            val body = response.body();
            var dataResponse: String = ""
            if (body is String){
                val bodyString = body as String
                val dataJson =  JSONObject(bodyString);
                // A token response such as {"message":"ok","user_token":"abc"} yields just "abc";
                // any other object is kept as its full JSON text.
                if (dataJson.has("message") && dataJson.has("user_token")){
                    dataResponse =  dataJson.getString("user_token");
                } else {
                    dataResponse = dataJson.toString()
                }
            } else if (response.errorBody() != null) {
                val dataJson =  JSONObject(response.errorBody()!!.string());
                if (dataJson.has("detail")){
                    // Only a string detail passes this cast. A number or object here throws, and
                    // the status becomes UnknownError(500, ...) in the catch.
                    dataResponse = dataJson.get("detail") as String;
                } else {
                    dataResponse = ""
                }
            }
            val responseCode = response.code();
            var result: OnboardingClient.Result
            // Branches are checked top to bottom, so 204, 409 and 422 override the ranges that
            // surround them.
            when (responseCode){
                in 200..203 -> {
                    result = OnboardingClient.Result.Success(OnboardingResponse(responseCode, dataResponse))
                }
                204 -> {
                    // With no body on a 204, this failure normally carries an empty data string.
                    result = OnboardingClient.Result.Failure(OnboardingError.InsufficientFacesError(responseCode, dataResponse))
                }
                in 205..299 -> {
                    result = OnboardingClient.Result.Success(OnboardingResponse(responseCode, dataResponse))
                }
                401, 403 -> {
                    result = OnboardingClient.Result.Failure(OnboardingError.InvalidUserTokenError(responseCode, dataResponse))
                }
                400, 402 -> {
                    result = OnboardingClient.Result.Failure(OnboardingError.ClientError(responseCode, dataResponse))
                }
                in 404..408 -> {
                    result = OnboardingClient.Result.Failure(OnboardingError.ClientError(responseCode, dataResponse))
                }
                409 -> {
                    // 409 and 422 get their own error types; the remaining 4xx codes all become
                    // ClientError.
                    result = OnboardingClient.Result.Failure(OnboardingError.DataAlreadyExistsError(responseCode, dataResponse))
                }
                in 410..421 -> {
                    result = OnboardingClient.Result.Failure(OnboardingError.ClientError(responseCode, dataResponse))
                }
                422 -> {
                    result = OnboardingClient.Result.Failure(OnboardingError.SelfieLimitReachedError(responseCode, dataResponse))
                }
                in 423..499 ->{
                    result = OnboardingClient.Result.Failure(OnboardingError.ClientError(responseCode, dataResponse))
                }
                in 500..599 -> {
                    result = OnboardingClient.Result.Failure(OnboardingError.ServerError(responseCode, dataResponse))
                }
                else -> {
                    // Unlisted codes (1xx, above 599) count as success with empty data when
                    // there is no error body, and as UnknownError otherwise.
                    if (response.errorBody() == null) {
                        result = OnboardingClient.Result.Success(OnboardingResponse(responseCode, ""))
                        onResult(result)
                    }else{
                        result = OnboardingClient.Result.Failure(OnboardingError.UnknownError())
                        onResult(result)
                    }
                    return
                }
            }
            // Called inside the try, so an exception from onResult is caught below and leads to a
            // second onResult call with UnknownError.
            onResult(result)
        } catch (e: Exception){
            val errorResponse = OnboardingClient.Result.Failure(OnboardingError.UnknownError(500, e.toString()))
            onResult(errorResponse)
        }
    }
}
