/*
 * Builds an OnboardingClient.Result from each Retrofit String response and hands it to onResult.
 * The data string comes from the user_token of a success body, the whole success JSON, or the
 * detail of an error body. The HTTP status then picks Success or an OnboardingError subtype.
 * Failed requests become ConnectionError through onFailure.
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
internal class TokenResponseCallback(private val onResult: (OnboardingClient.Result) -> Unit): Callback<String> {

    /**
     * The Throwable is not forwarded; ConnectionError is created without arguments.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        val errorResponse = OnboardingClient.Result.Failure(OnboardingError.ConnectionError())
        onResult(errorResponse)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {
            val body = response.body();
            var dataResponse: String = ""
            if (body is String){
                val bodyString = body as String
                // Non-JSON bodies throw here and are reported as UnknownError(500, ...) by the
                // catch, even on a 2xx status.
                val dataJson =  JSONObject(bodyString);
                if (dataJson.has("message") && dataJson.has("user_token")){
                    // Only the token is kept when the object has both message and user_token;
                    // other fields are dropped.
                    dataResponse =  dataJson.getString("user_token");
                } else {
                    dataResponse = dataJson.toString()
                }
            } else if (response.errorBody() != null) {
                // string() reads the error stream once; the error body cannot be read again after
                // this.
                val dataJson =  JSONObject(response.errorBody()!!.string());
                if (dataJson.has("detail")){
                    dataResponse = dataJson.get("detail") as String;
                } else {
                    dataResponse = ""
                }
            }
            // Reached only when parsing succeeded; a parsing exception skips every status branch
            // below.
            val responseCode = response.code();
            var result: OnboardingClient.Result
            // Evaluated in order, so the single codes 204, 409 and 422 win over the ranges next to
            // them.
            when (responseCode){
                in 200..203 -> {
                    result = OnboardingClient.Result.Success(OnboardingResponse(responseCode, dataResponse))
                }
                204 -> {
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
                    // Codes outside 200..599, for example 1xx, land here: with no error
                    // body they count as success with empty data.
                    if (response.errorBody() == null) {
                        result = OnboardingClient.Result.Success(OnboardingResponse(responseCode, ""))
                        onResult(result)
                    }else{
                        result = OnboardingClient.Result.Failure(OnboardingError.UnknownError())
                        onResult(result)
                    }
                    // Returns because onResult was already called in this branch; falling through
                    // would call it twice.
                    return
                }
            }
            onResult(result)
        } catch (e: Exception){
            // The server's status is discarded here: every exception is reported as code 500 with
            // the exception text as data.
            val errorResponse = OnboardingClient.Result.Failure(OnboardingError.UnknownError(500, e.toString()))
            onResult(errorResponse)
        }
    }
}
