/*
 * Wraps a Retrofit service for the onboarding backend. Each public method packs image, PDF or
 * video bytes into a multipart part where needed. It adds the bearer token, a user-agent string
 * and the session id read from SessionIdHolder at that moment, then enqueues the call with a
 * callback that turns the HTTP outcome into a Result for the caller's lambda. Only the four
 * constructor values travel through a Parcel; the Retrofit service is rebuilt from url whenever an
 * instance is constructed. Responses arrive as raw strings, and the nested callback classes share
 * one mapping from status code and JSON body to Success or a typed OnboardingError.
 */
package com.lordabex.onboarding.network

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.lordabex.onboarding.analysis.DeviceInfo
import com.lordabex.onboarding.analysis.SessionIdHolder
import com.lordabex.onboarding.analysis.rectToMap
import com.lordabex.onboarding.document.DocumentSelection
import com.lordabex.onboarding.document.DocumentSide
import com.lordabex.onboarding.document.DocumentType
import com.lordabex.onboarding.document.OnboardingError
import com.lordabex.onboarding.document.OnboardingResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * url goes straight to Retrofit's baseUrl during construction, so a malformed URL, or one not
 * ending in '/', throws while the client is being built. userToken is sent as a bearer token on
 * every request, and sdkName and sdkVersion feed the user-agent string.
 */
class OnboardingClient constructor(
    private val url: String,
    val userToken: String,
    val sdkName: String? = "onboarding-android",
    val sdkVersion: String? = "v2.0.7"
): Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them: url, userToken, sdkName,
     * sdkVersion. The first two must be non-null or !! throws. The last two may come back null,
     * and a null stays null rather than taking the defaults, because an explicit argument is
     * passed.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Writes only the four constructor values, in the order the Parcel constructor reads them
     * back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(userToken)
        parcel.writeString(sdkName)
        parcel.writeString(sdkVersion)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * As a property initializer this runs for both constructors, including restoring from a
     * Parcel, so each instance gets a fresh OkHttp client and service. The scalars converter is
     * why the callbacks below are typed Callback<String> and parse JSON themselves.
     */
    private var service: OnboardingService = Retrofit.Builder().client(OkHttpClient.Builder().build())
        .baseUrl(url)
        // Callbacks on the main thread, as Retrofit's Android platform gives them (its check doesn't see Android on the JVM)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(ScalarsConverterFactory.create())
        .build()
        .create(OnboardingService::class.java)

    /**
     * Lets Android rebuild the client from a Parcel; newArray only allocates a null-filled array.
     */
    companion object CREATOR : Parcelable.Creator<OnboardingClient> {
        override fun createFromParcel(parcel: Parcel): OnboardingClient {
            return OnboardingClient(parcel)
        }

        override fun newArray(size: Int): Array<OnboardingClient?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Wraps raw bytes as one multipart form field; the defaults describe an MP4 upload under field
     * "video". If type can't be parsed, toMediaTypeOrNull yields null and the body carries no
     * media type.
     */
    private fun createPart(
        data: ByteArray,
        type: String = "video/mp4",
        key: String = "video",
        filename: String = "video"
    ): MultipartBody.Part {
        val requestFile = RequestBody.create(type.toMediaTypeOrNull(), data)
        return MultipartBody.Part.createFormData(key, filename, requestFile)
    }

    /**
     * Sends a JPEG of one document side under form field "image". The default Rect() has all-zero
     * coordinates.
     */
    fun uploadDocument(imageData: ByteArray,
                       documentSide: DocumentSide,
                       documentId: String,
                       documentVersion: String = "",
                       replace: Boolean = false,
                       fields: String = "",
                       boundingBox: Rect = Rect(),
                       callback: (Result) -> Unit){

        // Create Parts
        val part = createPart(
            data = imageData,
            type = "image/jpeg",
            key =  "image",
            filename = "image"
        )
        val rect = rectToMap(boundingBox)

        // The bounding box map is parsed from its toString() by JSONObject and printed again, so
        // the field is sent as JSON text. If that string can't be parsed, JSONException is thrown
        // here, synchronously, before anything is enqueued.
        service.updateDocument(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            documentImage = part,
            documentId = documentId,
            documentSide = documentSide.value,
            expectedType = documentVersion,
            replace = replace,
            fields = fields,
            boundingBox = JSONObject(rect.toString()).toString()
        ).enqueue(DocumentUploadCallback(callback))
    }
    /**
     * documentId may be null here. The PDF part is passed as the service's selfie argument under
     * form key "pdf".
     */
    fun uploadPdf(
        pdfData: ByteArray,
        documentId: String?,
        callback: (Result) -> Unit
    ){
        // Create Parts
        val part = createPart(
            data = pdfData,
            type = "application/pdf",
            key = "pdf",
            filename = "pdf"
        )
        service.uploadOtherTrustedDocument(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            selfie = part,
            documentId = documentId
        ).enqueue(PdfUploadCallback(callback))
    }
    /**
     * start, end and size are passed unchecked, and size is sent as a Float, so 30 becomes 30.0.
     */
    fun uploadVideoRange(videoData: ByteArray, start: Int, end: Int, size: Int, callback: (Result) -> Unit){
        // Create Parts
        val part = createPart(
            data = videoData
        )

        service.uploadSelfieRange(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            selfie = part,
            numberToStart = start,
            numberToEnd = end,
            numberOfImages = size.toFloat()
        ).enqueue(VideoRangeUploadCallback(callback))
    }

    /**
     * Uploads a whole video using createPart's defaults: video/mp4, field "video", filename
     * "video".
     */
    fun uploadVideo(videoData: ByteArray, callback: (Result) -> Unit){
        // Create Parts
        val part = createPart(
            data = videoData
        )

        service.uploadSelfie(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            selfie = part
        ).enqueue(VideoUploadCallback(callback))
    }

    /**
     * Builds the same video part as uploadVideo but sends it to authenticateUser, with its own
     * callback class reading the reply.
     */
    fun uploadVideoStream(videoData: ByteArray, callback: (Result) -> Unit) {
        // Create Parts
        val part = createPart(
            data = videoData
        )

        service.authenticateUser(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            video = part
        ).enqueue(VideoStreamUploadCallback(callback))
    }


    fun fetchDocument(
        documentId: String,
        documentSide: DocumentSide,
        callback: (Result) -> Unit
    ){

        // Unlike most calls here, no deviceInfo is sent, only the token, session id, document id
        // and side value.
        service.clearDocument(
            token = "Bearer $userToken",
            sessionId = SessionIdHolder.sessionId,
            documentId = documentId,
            documentSide = documentSide.value
        ).enqueue(FetchDocumentCallback(callback))
    }

    fun submitDocumentConfig(documentConfig: DocumentSelection, callback: (Result) -> Unit) {
        // The literal "SELECT" means the country was picked separately. For example,
        // issuingCountry "SELECT" with selectedIssuingCountry "ESP" sends "ESP", while
        // issuingCountry "MEX" sends "MEX" and ignores the selected value.
        val country = if (documentConfig.issuingCountry == "SELECT") {
            documentConfig.selectedIssuingCountry
        } else {
            documentConfig.issuingCountry
        }
        service.uploadDocument(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            documentType = documentConfig.type.key,
            issuingCountry = country
        ).enqueue(ResultCallbackWithToken(callback))
    }

    fun submitIssuingCountry(type: DocumentType, issuingCountry: String, callback: (Result) -> Unit) {
        // Also sends no deviceInfo; only the document type's key and the given country go with the
        // token and session.
        service.requestDocumentProperties(
            token = "Bearer $userToken",
            sessionId = SessionIdHolder.sessionId,
            documentType = type.key,
            issuingCountry = issuingCountry
        ).enqueue(SimpleResultCallback(callback))
    }

    /**
     * Sends no body; the request is identified only by the token, user agent and session id.
     */
    fun fetchSession(callback: (Result) -> Unit) {
        service.getClientConfig(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId
        ).enqueue(BasicResultCallback(callback))
    }

    fun fetchResult(callback: (Result) -> Unit) {
        service.getDocumentChallenge(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId
        ).enqueue(TokenResponseCallback(callback))
    }

    fun uploadDocumentTypes(
        imageData: ByteArray,
        documentSide: DocumentSide,
        allowedTypes: List<DocumentType>,
        issuingCountry: String,
        callback: (Result) -> Unit
    ) {
        val part = createPart(
            data = imageData,
            type = "image/jpeg",
            key =  "image",
            filename = "image"
        )
        // Collects each type's key in list order, so an empty allowedTypes sends an empty list.
        // map is used only for its side effect on types.
        val types = mutableListOf<String>()
        allowedTypes.map {
            types.add(it.key)
        }
        service.identifyDocument(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            image = part,
            documentSide = documentSide.value,
            issuingCountry = issuingCountry,
            documentTypes = types,
        ).enqueue(PlainResponseCallback(callback))
    }


    fun fetchConfig(callback: (Result) -> Unit) {
        service.getStatus(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId
        ).enqueue(DetailResponseCallback(callback))
    }

    /**
     * Builds a separate Retrofit with the Gson converter and no main-thread callback executor. It
     * shares nothing with service, and each call returns a new instance.
     */
    fun buildRetrofit(): Retrofit {
        return Retrofit.Builder().client(OkHttpClient.Builder().build())
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    }

    /**
     * hierarchy is "document" when the caller passes none.
     */
    fun fetchHierarchy(hierarchy: String = "document", callback: (Result) -> Unit) {
        service.getSupportedDocuments(
            token = "Bearer $userToken",
            deviceInfo = DeviceInfo.getUserAgent(sdkName, sdkVersion),
            sessionId = SessionIdHolder.sessionId,
            hierarchy = hierarchy
        ).enqueue(JsonResponseCallback(callback))
    }

	/**
	 * The outcome handed to every caller lambda: Success wraps a status code and message, and
	 * Failure wraps a typed OnboardingError.
	 */
	sealed class Result {
		data class Success(val message: OnboardingResponse) : Result()
		data class Failure(val error: OnboardingError) : Result()
	}

	/**
	 * Callback that maps the server response to a [Result].
	 */
	class FetchDocumentCallback(private val callback: (Result) -> Unit) : Callback<String> {
		/**
		 * Runs on the main thread through the executor set on service. The message comes from the
		 * success body when there is one, otherwise from the error body's "detail". The status
		 * code then picks Success or a Failure subtype.
		 */
		override fun onResponse(call: Call<String>, response: Response<String>) {
			try {
				val message =
					if (response.body() is String) {
						// A body that isn't a JSON object makes JSONObject throw, and the catch
						// below turns that into UnknownError(500, ...).
						val json = JSONObject((response.body() as String))

						// When both keys are present, the message is the user_token value:
						// {"message":"ok","user_token":"t1"} yields "t1". Any other object is
						// passed on as its whole JSON text.
						if (json.has("message") && json.has("user_token")) {
							json.getString("user_token")
						} else {
							json.toString()
						}
					} else {
						if (response.errorBody() != null) {
							// Reached for non-2xx codes and for 204/205, where Retrofit leaves
							// body null. string() consumes the error body, so it is read only
							// here. A "detail" that isn't a string makes the cast throw and lands
							// in the catch.
							val json = JSONObject((response.errorBody() as ResponseBody).string())
							if (json.has("detail")) (json.get("detail") as String) else ""
						} else {
							""
						}
					}

				// Worked example: a 404 with error body {"detail":"Not found"} gives
				// Failure(ClientError(404, "Not found")), and a 201 with an object lacking
				// user_token gives Success with that object's JSON text.
				val result = when (response.code()) {
					in 200..203 -> Result.Success(
						OnboardingResponse(response.code(), message)
					)
					// 204 counts as a failure. Retrofit gives it no body, so its message is
					// normally empty.
					204 -> Result.Failure(
						OnboardingError.InsufficientFacesError(
							response.code(),
							message
						)
					)
					in 205..299 -> Result.Success(
						OnboardingResponse(response.code(), message)
					)
					// Both 401 and 403 map to InvalidUserTokenError.
					401, 403 -> Result.Failure(
						OnboardingError.InvalidUserTokenError(
							response.code(),
							message
						)
					)
					// Codes 400 and 402 and the 404..408, 410..421 and 423..499 ranges all map to
					// ClientError; only 409 and 422 get their own error types.
					400, 402 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					in 404..408 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					// 409 is the only code mapped to DataAlreadyExistsError.
					409 -> Result.Failure(
						OnboardingError.DataAlreadyExistsError(
							response.code(),
							message
						)
					)
					in 410..421 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					// 422 maps to SelfieLimitReachedError whichever endpoint was called, including
					// document fetches.
					422 -> Result.Failure(
						OnboardingError.SelfieLimitReachedError(
							response.code(),
							message
						)
					)
					in 423..499 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					in 500..599 -> Result.Failure(
						OnboardingError.ServerError(
							response.code(),
							message
						)
					)
					else -> {
						// Codes outside every listed range (below 200, 300..399, 600 and above)
						// count as success only when d() is null, and then with an empty message,
						// not the parsed one.
						if (response.errorBody() == null) {
							Result.Success(OnboardingResponse(response.code(), ""))
						} else {
							// UnknownError is built with its default arguments, so neither this
							// response's code nor its detail is carried.
							Result.Failure(OnboardingError.UnknownError())
						}
					}
				}
				// The callback is called inside the try, so if the caller's lambda throws, the
				// catch invokes it a second time with UnknownError.
				callback(result)

			} catch (exception: Exception) {
				// toString() includes the exception class name, so a bad body reports something
				// like "org.json.JSONException: ...".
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
		 * Called by Retrofit when no response could be read. The Throwable is dropped and the
		 * caller only sees ConnectionError.
		 */
		override fun onFailure(call: Call<String>, error: Throwable) {
			callback(Result.Failure(OnboardingError.ConnectionError()))
		}
	}

	/**
	 * Callback that maps the server response to a [Result].
	 */
	class VideoStreamUploadCallback(private val callback: (Result) -> Unit) : Callback<String> {
		/**
		 * Parses and maps exactly as FetchDocumentCallback does, so a change to the mapping has to
		 * be copied into each of these callback classes to keep them consistent.
		 */
		override fun onResponse(call: Call<String>, response: Response<String>) {
			try {
				val message =
					if (response.body() is String) {
						val json = JSONObject((response.body() as String))

						// The same user_token rule applies: if both keys are present, only the
						// token string is passed on.
						if (json.has("message") && json.has("user_token")) {
							json.getString("user_token")
						} else {
							json.toString()
						}
					} else {
						if (response.errorBody() != null) {
							val json = JSONObject((response.errorBody() as ResponseBody).string())
							if (json.has("detail")) (json.get("detail") as String) else ""
						} else {
							""
						}
					}

				val result = when (response.code()) {
					in 200..203 -> Result.Success(
						OnboardingResponse(response.code(), message)
					)
					// 204 is again a failure with a normally empty message, since Retrofit
					// delivers no body for it.
					204 -> Result.Failure(
						OnboardingError.InsufficientFacesError(
							response.code(),
							message
						)
					)
					in 205..299 -> Result.Success(
						OnboardingResponse(response.code(), message)
					)
					401, 403 -> Result.Failure(
						OnboardingError.InvalidUserTokenError(
							response.code(),
							message
						)
					)
					400, 402 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					in 404..408 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					409 -> Result.Failure(
						OnboardingError.DataAlreadyExistsError(
							response.code(),
							message
						)
					)
					in 410..421 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					// As elsewhere, 422 becomes SelfieLimitReachedError.
					422 -> Result.Failure(
						OnboardingError.SelfieLimitReachedError(
							response.code(),
							message
						)
					)
					in 423..499 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					in 500..599 -> Result.Failure(
						OnboardingError.ServerError(
							response.code(),
							message
						)
					)
					else -> {
						// For codes outside every listed range, the parsed message is not used in
						// either branch.
						if (response.errorBody() == null) {
							Result.Success(OnboardingResponse(response.code(), ""))
						} else {
							Result.Failure(OnboardingError.UnknownError())
						}
					}
				}
				// An exception thrown by the caller's lambda is caught below and reported back to
				// the same lambda.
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

		/**
		 * Any transport failure reaches the caller only as ConnectionError, without the cause.
		 */
		override fun onFailure(call: Call<String>, error: Throwable) {
			callback(Result.Failure(OnboardingError.ConnectionError()))
		}
	}

	/**
	 * Callback that maps the server response to a [Result].
	 */
	class VideoRangeUploadCallback(private val callback: (Result) -> Unit) : Callback<String> {
		/**
		 * Handles replies to uploadVideoRange with the same body parsing and status table as the
		 * classes above.
		 */
		override fun onResponse(call: Call<String>, response: Response<String>) {
			try {
				val message =
					if (response.body() is String) {
						val json = JSONObject((response.body() as String))

						if (json.has("message") && json.has("user_token")) {
							json.getString("user_token")
						} else {
							json.toString()
						}
					} else {
						if (response.errorBody() != null) {
							val json = JSONObject((response.errorBody() as ResponseBody).string())
							// If the error body is empty or not JSON, JSONObject throws and the
							// result becomes UnknownError(500, ...).
							if (json.has("detail")) (json.get("detail") as String) else ""
						} else {
							""
						}
					}

				val result = when (response.code()) {
					in 200..203 -> Result.Success(
						OnboardingResponse(response.code(), message)
					)
					// For a range upload, 204 is reported as InsufficientFacesError rather than
					// success.
					204 -> Result.Failure(
						OnboardingError.InsufficientFacesError(
							response.code(),
							message
						)
					)
					in 205..299 -> Result.Success(
						OnboardingResponse(response.code(), message)
					)
					401, 403 -> Result.Failure(
						OnboardingError.InvalidUserTokenError(
							response.code(),
							message
						)
					)
					400, 402 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					in 404..408 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					409 -> Result.Failure(
						OnboardingError.DataAlreadyExistsError(
							response.code(),
							message
						)
					)
					in 410..421 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					// A 422 on a range upload yields SelfieLimitReachedError carrying the server's
					// "detail" text.
					422 -> Result.Failure(
						OnboardingError.SelfieLimitReachedError(
							response.code(),
							message
						)
					)
					in 423..499 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					in 500..599 -> Result.Failure(
						OnboardingError.ServerError(
							response.code(),
							message
						)
					)
					else -> {
						if (response.errorBody() == null) {
							Result.Success(OnboardingResponse(response.code(), ""))
						} else {
							Result.Failure(OnboardingError.UnknownError())
						}
					}
				}

				// Exactly one Result is delivered unless the lambda itself throws.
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

		/**
		 * Timeouts and unreachable hosts end here, with no status code in the error.
		 */
		override fun onFailure(call: Call<String>, error: Throwable) {
			callback(Result.Failure(OnboardingError.ConnectionError()))
		}
	}


	/**
	 * Callback that maps the server response to a [Result].
	 */
	class VideoUploadCallback(private val callback: (Result) -> Unit) : Callback<String> {

		/**
		 * Handles replies to uploadVideo, using the same message extraction and code mapping as
		 * the other callback classes.
		 */
		override fun onResponse(call: Call<String>, response: Response<String>) {
			try {
				val message =
					if (response.body() is String) {
						val json = JSONObject((response.body() as String))

						if (json.has("message") && json.has("user_token")) {
							json.getString("user_token")
						} else {
							json.toString()
						}
					} else {
						if (response.errorBody() != null) {
							val json = JSONObject((response.errorBody() as ResponseBody).string())
							// The detail lookup only applies when body is null; error JSON without
							// "detail" yields an empty message.
							if (json.has("detail")) (json.get("detail") as String) else ""
						} else {
							""
						}
					}

				val result = when (response.code()) {
					in 200..203 -> Result.Success(
						OnboardingResponse(response.code(), message)
					)
					// For example, a 204 after a whole-video upload becomes
					// Failure(InsufficientFacesError(204, "")) when no body comes back.
					204 -> Result.Failure(
						OnboardingError.InsufficientFacesError(
							response.code(),
							message
						)
					)
					in 205..299 -> Result.Success(
						OnboardingResponse(response.code(), message)
					)
					401, 403 -> Result.Failure(
						OnboardingError.InvalidUserTokenError(
							response.code(),
							message
						)
					)
					400, 402 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)

					in 404..408 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					409 -> Result.Failure(
						OnboardingError.DataAlreadyExistsError(
							response.code(),
							message
						)
					)
					in 410..421 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					// 422 maps to SelfieLimitReachedError, as in the other callbacks.
					422 -> Result.Failure(
						OnboardingError.SelfieLimitReachedError(
							response.code(),
							message
						)
					)
					in 423..499 -> Result.Failure(
						OnboardingError.ClientError(
							response.code(),
							message
						)
					)
					in 500..599 -> Result.Failure(
						OnboardingError.ServerError(
							response.code(),
							message
						)
					)
					else -> {
						if (response.errorBody() == null) {
							Result.Success(OnboardingResponse(response.code(), ""))
						} else {
							Result.Failure(OnboardingError.UnknownError())
						}
					}
				}

				// The result reaches the caller on the main thread, inside the try block.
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

		/**
		 * Called by Retrofit when no response could be read; the error detail is discarded and
		 * ConnectionError is reported.
		 */
		override fun onFailure(call: Call<String>, error: Throwable) {
			callback(Result.Failure(OnboardingError.ConnectionError()))
		}
	}

}
