/*
 * Turns the String result of a Retrofit call into an OnboardingClient.Response and passes it to
 * the function given at construction. onResponse first derives a message from the body or the
 * error body, then lets the status code pick Success or a Failure subtype. Any exception on that
 * path becomes UnknownError with code 500, and a 204 counts as InsufficientFaces.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

class AddDocumentCallback(
  private val callback: (OnboardingClient.Response) -> Unit
): Callback<String> {

  override fun onFailure(call: Call<String>, error: Throwable) {
    // The Throwable is dropped, so every transport failure, whatever its cause, reaches the caller
    // as the same ConnectionError.
    callback.invoke(OnboardingClient.Response.Failure(OnboardingError.ConnectionError()))
  }

  override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
    val message: String

    try {
      // The is-check also fails for a null body, so a response without one falls through to the
      // error-body branch or to an empty message.
      if (response.body() is String) {
        val obj = JSONObject(response.body() as String)
        // Example: {"message":"ok","user_token":"t1"} yields t1, while {"message":"ok"} yields the
        // whole object re-serialized as text.
        message = if (obj.has("message") && obj.has("user_token")) {
          obj.getString("user_token")
        }
        else {
          obj.toString()
        }
      }
      else if (response.errorBody() != null) {
        // Error text that is not JSON, or a detail value that is not a String, throws here and
        // ends in the catch below.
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

      // Branches are tried top to bottom; the ranges above skip 401 and 403, so those still reach
      // their own InvalidUserToken branches further down.
      val resp = when (response.code()) {
        in 200 until 204 -> OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
        204 -> OnboardingClient.Response.Failure(OnboardingError.InsufficientFaces(response.code(), message))
        in 205 until 300 -> OnboardingClient.Response.Success(OnboardingResponse(response.code(), message))
        400, 402 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
        404 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
        405 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
        in 406 until 409 -> OnboardingClient.Response.Failure(OnboardingError.ClientError(response.code(), message))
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
            // This branch is reached by codes such as 1xx and 3xx.
            OnboardingClient.Response.Success(OnboardingResponse(response.code(), ""))
          else
            OnboardingClient.Response.Failure(OnboardingError.UnknownError())
        }
      }

      callback.invoke(resp)
    }
    catch (ex: Exception) {
      // A 200 whose body is not JSON also lands here, so the caller sees code 500 rather than the
      // real status.
      callback.invoke(OnboardingClient.Response.Failure(OnboardingError.UnknownError(500, ex.toString())))
    }
  }
}
