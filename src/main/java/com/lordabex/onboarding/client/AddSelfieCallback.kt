/*
 * Reports the outcome of a Retrofit String call to the function held in callback, always as some
 * OnboardingClient.Response. onFailure maps every transport error to ConnectionError. onResponse
 * parses whichever of body or error body is present as JSON, turns it into a message, and then
 * lets the status code choose the result type. 2xx codes other than 204 succeed, 204 becomes
 * InsufficientFaces, and parsing errors become UnknownError with code 500.
 */
package com.lordabex.onboarding.client

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

class AddSelfieCallback(
  private val callback: (OnboardingClient.Response) -> Unit
): Callback<String> {

  override fun onFailure(call: Call<String>, error: Throwable) {
      callback.invoke(OnboardingClient.Response.Failure(OnboardingError.ConnectionError()))
  }

  override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
    val message: String

    try {
      // Only a non-null body passes; an empty 2xx still gets a code-based result, with its message
      // taken from the error body or left empty.
      if (response.body() is String) {
        val obj = JSONObject(response.body() as String)
        // {"message":"done","user_token":"abc"} gives abc; a JSON object without user_token is
        // passed on whole as text.
        message = if (obj.has("message") && obj.has("user_token")) {
          obj.getString("user_token")
        }
        else {
          obj.toString()
        }
      }
      else if (response.errorBody() != null) {
        val obj = JSONObject(response.errorBody()!!.string())
        message = if (obj.has("detail")) {
          // The cast throws if detail holds a number or JSON null, and the catch then reports
          // UnknownError.
          obj["detail"] as String
        }
        else {
          ""
        }
      }
      else {
        message = ""
      }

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
        // 401 and 403 are listed after the 5xx range, but no earlier branch includes them, so they
        // map to InvalidUserToken.
        401 -> OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(response.code(), message))
        403 -> OnboardingClient.Response.Failure(OnboardingError.InvalidUserToken(response.code(), message))
        else -> {
          // Any other status counts as success only when no error body came back
          if (response.errorBody() == null)
            // This is the fallback for codes outside every listed range. The message is always
            // "" here.
            OnboardingClient.Response.Success(OnboardingResponse(response.code(), ""))
          else
            OnboardingClient.Response.Failure(OnboardingError.UnknownError())
        }
      }

      callback.invoke(resp)
    }
    catch (ex: Exception) {
      // Because resp is built inside the try, a parse error discards the status code: a 201 with
      // non-JSON text is reported as 500.
      callback.invoke(OnboardingClient.Response.Failure(OnboardingError.UnknownError(500, ex.toString())))
    }
  }
}
