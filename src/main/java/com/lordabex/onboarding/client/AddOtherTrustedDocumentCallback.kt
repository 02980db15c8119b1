/*
 * Hands the callback one OnboardingClient.Response per call: a ConnectionError when the request
 * never completes, otherwise a result built in two steps. The message comes first, from the
 * user_token field, the serialized success JSON, the error body's detail field, or an empty
 * string. The status code then picks the Success or Failure type, and any exception while parsing
 * replaces the whole result with UnknownError(500, exception text).
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * Maps the raw String result of a trusted-document upload onto OnboardingClient.Response, with the
 * same status table used for the other uploads except for 204.
 */
class AddOtherTrustedDocumentCallback(
  private val callback: (OnboardingClient.Response) -> Unit
): Callback<String> {

  override fun onFailure(call: Call<String>, error: Throwable) {
    callback.invoke(OnboardingClient.Response.Failure(OnboardingError.ConnectionError()))
  }

  override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
    val message: String

    try {
      // A null body fails this check, so only the error body or an empty string can supply the
      // message then.
      if (response.body() is String) {
        val obj = JSONObject(response.body() as String)
        // Both keys must be present; with only message, the caller receives the full JSON text
        // instead of a token.
        message = if (obj.has("message") && obj.has("user_token")) {
          obj.getString("user_token")
        }
        else {
          obj.toString()
        }
      }
      else if (response.errorBody() != null) {
        // The presence check in the else branch below only asks whether an error body exists, not
        // what was read from it here.
        val obj = JSONObject(response.errorBody()!!.string())
        message = if (obj.has("detail")) {
          obj["detail"] as String
        }
        else {
          ""
        }
      }
      else {
        message = ""
      }

      // For example 403 matches none of the 400-range branches above it, so it still reaches
      // InvalidUserToken further down.
      val resp = when (response.code()) {
        in 200 until 204 -> OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
        // A 204 is a success here, since this call uploads a PDF.
        204 -> OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
        in 205 until 300 -> OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
        400, 402 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
        404 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
        405 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
        in 406 until 409 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
        // The ClientError ranges stop just short of 409 and 422, so these two codes get their own
        // error types.
        409 -> OnboardingClient.Response.Failure(OnboardingError.DataAlreadyExistsError(response.code(), message))
        in 410 until 422 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
        422 -> OnboardingClient.Response.Failure(OnboardingError.SelfieLimitReachedError(response.code(), message))
        in 423 until 500 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
        in 500 .. 599 -> OnboardingClient.Response.Failure(OnboardingError.ServerError(response.code(), message))
        401 -> OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(response.code(), message))
        403 -> OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(response.code(), message))
        else -> {
          // Any other status counts as success only when no error body came back
          if (response.errorBody() == null)
            // Codes with no listed branch, for example 302, succeed only when there is no
            // error body.
            OnboardingClient.Response.Success(OnboardingResponse(response.code(), ""))
          else
            OnboardingClient.Response.Failure(OnboardingError.UnknownError())
        }
      }

      callback.invoke(resp)
    }
    catch (ex: Exception) {
      // ex.toString() keeps the exception class and message as the error text, for example a
      // JSONException from a plain-text 200 body.
      callback.invoke(OnboardingClient.Response.Failure(OnboardingError.UnknownError(500, ex.toString())))
    }
  }
}
