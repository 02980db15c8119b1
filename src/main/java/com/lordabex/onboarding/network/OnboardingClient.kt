package com.lordabex.onboarding.network

import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.OnboardingResponse

import k.g0

import n.d_2
import n.f_2
import n.t

import org.json.JSONObject

class OnboardingClient {

	sealed class Result {
		data class Success(val response: OnboardingResponse) : Result()
		data class Failure(val error: OnboardingError) : Result()
	}

	/**
	 * Callback that maps the server response to a [Result].
	 */
	class FetchDocumentCallback(private val callback: (Result) -> Unit) : f_2<String> {
		/**
		 * Each call reports exactly one Result: the mapped status when parsing succeeds, otherwise
		 * an UnknownError with code 500 from the catch block.
		 */
		override fun b(call: d_2<String>, response: t<String>) {
			try {
				val message =
					if (response.a() is String) {
						val json = JSONObject((response.a() as String))

						// Only when both "message" and "user_token" are present is the token
						// returned alone; any other JSON body is passed on whole as its text.
						if (json.has("message") && json.has("user_token")) {
							json.getString("user_token")
						} else {
							json.toString()
						}
					} else {
						// With no String body, the message comes from d(); its "detail" field must
						// be a String, or the cast throws and the catch block reports
						// UnknownError(500, ...).
						if (response.d() != null) {
							val json = JSONObject((response.d() as g0).M())
							if (json.has("detail")) (json.get("detail") as String) else ""
						} else {
							""
						}
					}

				// Status 204 is a failure although it lies in the 2xx range; both sides of it stay
				// successes, e.g. 200 and 206 give Success, 204 gives InsufficientFacesError.
				val result = when (response.b()) {
					in 200..203 -> Result.Success(
						OnboardingResponse(response.b(), message)
					)
					204 -> Result.Failure(
						OnboardingError.InsufficientFacesError(
							response.b(),
							message
						)
					)
					in 205..299 -> Result.Success(
						OnboardingResponse(response.b(), message)
					)
					// Both 401 and 403 are reported as an invalid user token rather than as a
					// generic ClientError.
					401, 403 -> Result.Failure(
						OnboardingError.InvalidUserTokenError(
							response.b(),
							message
						)
					)
					// Code 402 and the 404..408, 410..421 and 423..499 ranges all map to
					// ClientError; only 409 and 422 get their own error types.
					402 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					in 404..408 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					409 -> Result.Failure(
						OnboardingError.DataAlreadyExistsError(
							response.b(),
							message
						)
					)
					in 410..421 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					// Code 422 maps to SelfieLimitReachedError, not to the generic ClientError
					// used for its neighbours.
					422 -> Result.Failure(
						OnboardingError.SelfieLimitReachedError(
							response.b(),
							message
						)
					)
					in 423..499 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					in 500..599 -> Result.Failure(
						OnboardingError.ServerError(
							response.b(),
							message
						)
					)
					else -> {
						// Codes outside every listed range (below 200, 300..400, 600 and above)
						// count as success only when d() is null, and then with an empty message,
						// not the parsed one.
						if (response.d() == null) {
							Result.Success(OnboardingResponse(response.b(), ""))
						} else {
							Result.Failure(OnboardingError.UnknownError())
						}
					}
				}
				// The callback is invoked inside the try block, so an exception thrown by the
				// callback itself is caught and reported as a second, failed Result.
				callback(result)

			} catch (exception: Exception) {
				// The exception text becomes the error message; the 500 code is fixed here and
				// does not come from the response.
				val message = exception.toString()
				callback(
					Result.Failure(
						OnboardingError.UnknownError(
							500,
							message
						)
					)
				)
			}
		}

		/**
		 * Any transport failure becomes ConnectionError; the Throwable is not passed on.
		 */
		override fun a(call: d_2<String>, error: Throwable) {
			callback(Result.Failure(OnboardingError.ConnectionError()))
		}
	}

	/**
	 * Callback that maps the server response to a [Result].
	 */
	class VideoStreamUploadCallback(private val callback: (Result) -> Unit) : f_2<String> {
		/**
		 * Same mapping as FetchDocumentCallback: 204 fails with InsufficientFacesError, other 2xx
		 * succeed, and parse errors become UnknownError(500, ...).
		 */
		override fun b(call: d_2<String>, response: t<String>) {
			try {
				val message =
					if (response.a() is String) {
						val json = JSONObject((response.a() as String))

						if (json.has("message") && json.has("user_token")) {
							json.getString("user_token")
						} else {
							json.toString()
						}
					} else {
						if (response.d() != null) {
							val json = JSONObject((response.d() as g0).M())
							if (json.has("detail")) (json.get("detail") as String) else ""
						} else {
							""
						}
					}

				// Status handling matches FetchDocumentCallback; a change to one mapping has to be
				// repeated in each callback class to keep them in step.
				val result = when (response.b()) {
					in 200..203 -> Result.Success(
						OnboardingResponse(response.b(), message)
					)
					204 -> Result.Failure(
						OnboardingError.InsufficientFacesError(
							response.b(),
							message
						)
					)
					in 205..299 -> Result.Success(
						OnboardingResponse(response.b(), message)
					)
					401, 403 -> Result.Failure(
						OnboardingError.InvalidUserTokenError(
							response.b(),
							message
						)
					)
					402 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					in 404..408 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					409 -> Result.Failure(
						OnboardingError.DataAlreadyExistsError(
							response.b(),
							message
						)
					)
					in 410..421 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					422 -> Result.Failure(
						OnboardingError.SelfieLimitReachedError(
							response.b(),
							message
						)
					)
					in 423..499 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					in 500..599 -> Result.Failure(
						OnboardingError.ServerError(
							response.b(),
							message
						)
					)
					else -> {
						if (response.d() == null) {
							Result.Success(OnboardingResponse(response.b(), ""))
						} else {
							Result.Failure(OnboardingError.UnknownError())
						}
					}
				}
				callback(result)
			} catch (exception: Exception) {
				val message = exception.toString()
				callback(
					Result.Failure(
						OnboardingError.UnknownError(
							500,
							message
						)
					)
				)
			}
		}

		override fun a(call: d_2<String>, error: Throwable) {
			callback(Result.Failure(OnboardingError.ConnectionError()))
		}
	}

	/**
	 * Callback that maps the server response to a [Result].
	 */
	class VideoRangeUploadCallback(private val callback: (Result) -> Unit) : f_2<String> {
		/**
		 * Same mapping as FetchDocumentCallback: 204 fails with InsufficientFacesError, other 2xx
		 * succeed, and parse errors become UnknownError(500, ...).
		 */
		override fun b(call: d_2<String>, response: t<String>) {
			try {
				val message =
					if (response.a() is String) {
						val json = JSONObject((response.a() as String))

						if (json.has("message") && json.has("user_token")) {
							json.getString("user_token")
						} else {
							json.toString()
						}
					} else {
						if (response.d() != null) {
							val json = JSONObject((response.d() as g0).M())
							if (json.has("detail")) (json.get("detail") as String) else ""
						} else {
							""
						}
					}

				val result = when (response.b()) {
					in 200..203 -> Result.Success(
						OnboardingResponse(response.b(), message)
					)
					204 -> Result.Failure(
						OnboardingError.InsufficientFacesError(
							response.b(),
							message
						)
					)
					in 205..299 -> Result.Success(
						OnboardingResponse(response.b(), message)
					)
					401, 403 -> Result.Failure(
						OnboardingError.InvalidUserTokenError(
							response.b(),
							message
						)
					)
					402 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					in 404..408 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					409 -> Result.Failure(
						OnboardingError.DataAlreadyExistsError(
							response.b(),
							message
						)
					)
					in 410..421 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					422 -> Result.Failure(
						OnboardingError.SelfieLimitReachedError(
							response.b(),
							message
						)
					)
					in 423..499 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					in 500..599 -> Result.Failure(
						OnboardingError.ServerError(
							response.b(),
							message
						)
					)
					else -> {
						if (response.d() == null) {
							Result.Success(OnboardingResponse(response.b(), ""))
						} else {
							Result.Failure(OnboardingError.UnknownError())
						}
					}
				}

				callback(result)
			} catch (exception: Exception) {
				val message = exception.toString()
				callback(
					Result.Failure(
						OnboardingError.UnknownError(
							500,
							message
						)
					)
				)
			}
		}

		override fun a(call: d_2<String>, error: Throwable) {
			callback(Result.Failure(OnboardingError.ConnectionError()))
		}
	}


	/**
	 * Callback that maps the server response to a [Result].
	 */
	class VideoUploadCallback(private val callback: (Result) -> Unit) : f_2<String> {

		/**
		 * Same mapping as FetchDocumentCallback: 204 fails with InsufficientFacesError, other 2xx
		 * succeed, and parse errors become UnknownError(500, ...).
		 */
		override fun b(call: d_2<String>, response: t<String>) {
			try {
				val message =
					if (response.a() is String) {
						val json = JSONObject((response.a() as String))

						if (json.has("message") && json.has("user_token")) {
							json.getString("user_token")
						} else {
							json.toString()
						}
					} else {
						if (response.d() != null) {
							val json = JSONObject((response.d() as g0).M())
							if (json.has("detail")) (json.get("detail") as String) else ""
						} else {
							""
						}
					}

				val result = when (response.b()) {
					in 200..203 -> Result.Success(
						OnboardingResponse(response.b(), message)
					)
					204 -> Result.Failure(
						OnboardingError.InsufficientFacesError(
							response.b(),
							message
						)
					)
					in 205..299 -> Result.Success(
						OnboardingResponse(response.b(), message)
					)
					401, 403 -> Result.Failure(
						OnboardingError.InvalidUserTokenError(
							response.b(),
							message
						)
					)
					402 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)

					in 404..408 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					409 -> Result.Failure(
						OnboardingError.DataAlreadyExistsError(
							response.b(),
							message
						)
					)
					in 410..421 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					422 -> Result.Failure(
						OnboardingError.SelfieLimitReachedError(
							response.b(),
							message
						)
					)
					in 423..499 -> Result.Failure(
						OnboardingError.ClientError(
							response.b(),
							message
						)
					)
					in 500..599 -> Result.Failure(
						OnboardingError.ServerError(
							response.b(),
							message
						)
					)
					else -> {
						// An unlisted code with a non-null d() gives UnknownError without code or
						// message, unlike the catch block, which sets both.
						if (response.d() == null) {
							Result.Success(OnboardingResponse(response.b(), ""))
						} else {
							Result.Failure(OnboardingError.UnknownError())
						}
					}
				}

				callback(result)

			} catch (exception: Exception) {
				val message = exception.toString()
				callback(
					Result.Failure(
						OnboardingError.UnknownError(
							500,
							message
						)
					)
				)
			}
		}

		override fun a(call: d_2<String>, error: Throwable) {
			callback(Result.Failure(OnboardingError.ConnectionError()))
		}
	}

}
