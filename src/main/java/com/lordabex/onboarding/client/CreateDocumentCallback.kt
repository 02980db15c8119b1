/*
 * Turns the result of a Retrofit call that returns a String into an OnboardingClient.Response and
 * passes it to the caller's lambda. onResponse first reduces the payload to one string: the
 * user_token, the re-serialized success JSON, or the error body's detail. It then picks a Success
 * or Failure subtype from the HTTP status code and pairs it with that code and string. Transport
 * failures become ConnectionError. Any exception raised inside onResponse becomes UnknownError
 * with code 500 and the exception's text.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Maps each Retrofit result for a document-creation call to one OnboardingClient.Response. An HTTP
 * 422 is reported as DocumentLimitReachedError, and the callback fires once per call.
 */
internal class CreateDocumentCallback(private val callback: (response: OnboardingClient.Response) -> Unit): Callback<String> {
    /**
     * Retrofit calls this when no HTTP response was obtained, for example on a network error. The
     * Throwable is not forwarded, so the caller sees only a ConnectionError built with its default
     * arguments.
     */
    override fun onFailure(call: Call<String>, error: Throwable) {
        var response: OnboardingClient.Response = OnboardingClient.Response.Failure(OnboardingError.ConnectionError())
        if(response is OnboardingClient.Response.Failure) {
            if(response.error is OnboardingError.SelfieLimitReachedError)
                callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError((response.error as OnboardingError.SelfieLimitReachedError).statusCode,(response.error as OnboardingError.SelfieLimitReachedError).message)))
        }
        callback(response)
    }

    /**
     * Retrofit calls this for every HTTP response, 4xx and 5xx included. It puts a 2xx payload in
     * body() and anything else in errorBody(), so the payload string is built from whichever one
     * is present.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {

        try {
            // A success body with both message and user_token is reduced to the token, so
            // {"message":"ok","user_token":"t1"} yields t1. Any other JSON object is forwarded
            // re-serialized by JSONObject, not as the raw text. A body that is not a JSON object
            // makes JSONObject throw, which ends in the catch below.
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
                // string() consumes the error stream; later code only tests errorBody() for null.
                // Only the detail field is kept. The cast throws ClassCastException when detail is
                // not a JSON string, and the catch turns that into UnknownError(500, ...).
                val result = response.errorBody()!!.string()
                val data = JSONObject(result)
                if(data.has("detail"))
                    data.get("detail") as String
                else
                    ""
            }
            else {
                ""
            }

            // Codes are matched in order. 204 is a failure although it lies inside 2xx.
            val result = when(response.code()) {
                // 200s success with data
                in 200..203 -> {
                    // Codes 200 to 203 become Success with the status code and the extracted
                    // string. For example, 201 with a token body yields
                    // Success(OnboardingResponse(201, token)).
                    var r: OnboardingClient.Response = OnboardingClient.Response.Success(OnboardingResponse(response.code(), body))
                    if(r is OnboardingClient.Response.Failure && r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                204 -> {
                    // Retrofit supplies no body for 204, so the payload here is normally the empty
                    // string, giving InsufficientFaces(204, "").
                    val r = OnboardingClient.Response.Failure(OnboardingError.InsufficientFaces(response.code(), body))
                    if(r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                // 200s with no expected data
                in 205..299 -> {
                    // Covers 205 through 299. For 205 Retrofit also supplies no body, so the
                    // result is Success(205, "").
                    var r: OnboardingClient.Response = OnboardingClient.Response.Success(OnboardingResponse(response.code(), body))
                    if(r is OnboardingClient.Response.Failure && r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                // 401, 403s invalid user token
                401, 403 -> {
                    // Only 401 and 403 are treated as a rejected user token; the detail text
                    // travels with the error.
                    val r = OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(response.code(), body))
                    if(r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                // 400, 402
                400, 402 -> {
                    // Together with the 404..408, 410..421 and 423..499 ranges below, this sends
                    // every 4xx to ClientError except 401, 403, 409 and 422, which get their own
                    // types.
                    val r = OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), body))
                    if(r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                // 404s - 408s
                in 404..408 -> {
                    val r = OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), body))
                    if(r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                // 409:  Already existing biometrics
                409 -> {
                    // 409 is the only code mapped to DataAlreadyExistsError, carrying the detail
                    // text, for example DataAlreadyExistsError(409, detail).
                    val r = OnboardingClient.Response.Failure(OnboardingError.DataAlreadyExistsError(response.code(), body))
                    if(r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                // 410s - 421s
                in 410..421 -> {
                    val r = OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), body))
                    if(r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                // For 422 the result is DocumentLimitReachedError with the server's code and
                // message, delivered once at the end.
                422 ->
                {
                    // This is the only branch that builds DocumentLimitReachedError directly from
                    // the response. DocumentPropertiesCallback maps the same 422 to
                    // SelfieLimitReachedError instead.
                    val r = OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(response.code(), body))
                    if(r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                // 423s - 499s
                in 423..499 -> {
                    val r = OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), body))
                    if(r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }

                // Server errors
                in 500..599 -> {
                    // Every 5xx becomes ServerError with the status code and the extracted detail,
                    // or "" when none was sent.
                    val r = OnboardingClient.Response.Failure(OnboardingError.ServerError(response.code(), body))
                    if(r.error is OnboardingError.SelfieLimitReachedError)
                        callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                    r
                }
                // other errors
                else -> {
                    // Reached for codes below 200, 300 to 399, and 600 and above. The return
                    // leaves onResponse right after delivering, so the shared callback(result)
                    // below is not reached from here. An error body gives UnknownError with
                    // default arguments, dropping the detail; no error body gives Success with an
                    // empty string.
                    return if(response.errorBody() != null){
                        val r = OnboardingClient.Response.Failure(OnboardingError.UnknownError())
                        if(r.error is OnboardingError.SelfieLimitReachedError)
                            callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                        callback(r)
                    }
                    else {
                        val r: OnboardingClient.Response = OnboardingClient.Response.Success(OnboardingResponse(response.code(), ""))
                        if(r is OnboardingClient.Response.Failure && r.error is OnboardingError.SelfieLimitReachedError)
                            callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
                        callback(r)
                    }
                }
            }
            // This is the single delivery for every matched code.
            callback(result)
        }
        catch (e: Exception) {
            // Parsing failures land here, and so does an exception thrown by the lambda itself,
            // because the callback calls sit inside the try. Each becomes UnknownError with status
            // 500 and the exception's toString(), so a non-JSON error page arrives as a
            // JSONException message.
            var r = OnboardingClient.Response.Failure(OnboardingError.UnknownError(500, "$e"))
            if(r is OnboardingClient.Response.Failure && r.error is OnboardingError.SelfieLimitReachedError)
                callback(OnboardingClient.Response.Failure(OnboardingError.DocumentLimitReachedError(r.error.statusCode,r.error.message)))
            callback(r)
        }
    }

}
