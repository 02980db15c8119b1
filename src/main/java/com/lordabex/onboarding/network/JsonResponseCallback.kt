/*
 * Maps a Retrofit String response to an OnboardingClient.Result and delivers it to onResult. A
 * data string is taken from the JSON success body or from the detail field of the JSON error body.
 * The HTTP status then decides between Success and one of several OnboardingError types. Transport
 * failures reported through onFailure become ConnectionError.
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
internal class JsonResponseCallback(private val onResult: (OnboardingClient.Result) -> Unit): Callback<String> {

    override fun onFailure(call: Call<String>, error: Throwable) {
        val errorResponse = OnboardingClient.Result.Failure(OnboardingError.ConnectionError())
        onResult(errorResponse)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {
            val body = response.body();
            var dataResponse: String = ""
            // Retrofit gives a non-null body only for 2xx responses; 4xx and 5xx payloads arrive
            // through errorBody instead.
            if (body is String){
                val bodyString = body as String
                // A body that is not a JSON object, such as plain text, throws here. It ends in
                // the catch as UnknownError(500, ...), even on a 200.
                val dataJson =  JSONObject(bodyString);
                if (dataJson.has("message") && dataJson.has("user_token")){
                    dataResponse =  dataJson.getString("user_token");
                } else {
                    dataResponse = dataJson.toString()
                }
            } else if (response.errorBody() != null) {
                // string() consumes the error stream, so it can be read only once; later code only
                // tests errorBody for null.
                val dataJson =  JSONObject(response.errorBody()!!.string());
                if (dataJson.has("detail")){
                    dataResponse = dataJson.get("detail") as String;
                } else {
                    dataResponse = ""
                }
            }
            // The status is read only after parsing succeeded, so any parsing exception skips the
            // status mapping entirely.
            val responseCode = response.code();
            // Declared without a value: every when branch assigns it except else, which delivers
            // its own result and returns.
            var result: OnboardingClient.Result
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
                    // Codes outside the listed ranges, such as 1xx or 600 and up, succeed with
                    // empty data when there is no error body and fail with UnknownError otherwise.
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
            onResult(result)
        } catch (e: Exception){
            // Parsing and cast failures are reported with a fixed code of 500 and the exception
            // text as data, whatever status the server sent.
            val errorResponse = OnboardingClient.Result.Failure(OnboardingError.UnknownError(500, e.toString()))
            onResult(errorResponse)
        }
    }
}
