/*
 * Converts each Retrofit String response into an OnboardingClient.Result and passes it to the
 * onResult function given at construction. onResponse first pulls a data string from the success
 * body or from the JSON error body, then maps the HTTP status to Success or to a specific
 * OnboardingError. onFailure reports transport failures as ConnectionError. No state is kept
 * besides onResult.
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
internal class DetailResponseCallback(private val onResult: (OnboardingClient.Result) -> Unit): Callback<String> {

    /**
     * The Throwable is not passed on; ConnectionError is built without arguments, so the cause of
     * the failure is lost here.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        val errorResponse = OnboardingClient.Result.Failure(OnboardingError.ConnectionError())
        onResult(errorResponse)
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        try {
            // Retrofit leaves body() null for 204 and 205 and for every non-2xx status. For 204
            // and 205 errorBody() is null too, so dataResponse stays empty.
            val body = response.body();
            var dataResponse: String = ""
            if (body is String){
                val bodyString = body as String
                val dataJson =  JSONObject(bodyString);
                // When both keys are present, only the token is passed on:
                // {"message":"ok","user_token":"abc"} yields "abc". Any other object is passed on
                // whole, as its JSON text.
                if (dataJson.has("message") && dataJson.has("user_token")){
                    dataResponse =  dataJson.getString("user_token");
                } else {
                dataResponse = dataJson.toString()
                }
            } else if (response.errorBody() != null) {
                val dataJson =  JSONObject(response.errorBody()!!.string());
                if (dataJson.has("detail")){
                    // A detail value that is not a string fails this cast and ends in the catch.
                    // For example, {"detail":"Invalid token"} with status 401 gives
                    // InvalidUserTokenError(401, "Invalid token").
                    dataResponse = dataJson.get("detail") as String;
                } else {
                    dataResponse = ""
                }
            }
            val responseCode = response.code();
            var result: OnboardingClient.Result
            // Branches are tried in order, so the single codes 204, 409 and 422 are carved out of
            // the ranges around them. 200..203 and 205..299 map alike.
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
                    // Statuses not covered above, such as 1xx or 600+, succeed with empty
                    // data when there is no error body.
                    if (response.errorBody() == null) {
                        result = OnboardingClient.Result.Success(OnboardingResponse(responseCode, ""))
                        onResult(result)
                    }else{
                        result = OnboardingClient.Result.Failure(OnboardingError.UnknownError())
                        onResult(result)
                    }
                    // Returning here stops the shared onResult call after the when from firing a
                    // second time for these codes.
                    return
                }
            }
            // onResult runs inside the try, so an exception it throws is caught below, and
            // onResult is then called again with UnknownError.
            onResult(result)
        } catch (e: Exception){
            val errorResponse = OnboardingClient.Result.Failure(OnboardingError.UnknownError(500, e.toString()))
            onResult(errorResponse)
        }
    }
}
