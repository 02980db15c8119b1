package com.lordabex.onboarding.network

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PUT
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import okhttp3.MultipartBody

/**
 * Retrofit endpoint definitions. Paths are relative to the base URL, and every call sends the user
 * token as the Authorization header along with a correlation id.
 */
interface OnboardingService {

    @GET("user/status")
    fun getStatus(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String
    ): Call<String>

    /**
     * Suspend variant of getStatus; it returns the raw Response instead of a Call, so the status
     * callbacks above are not used.
     */
    @GET("user/status")
    suspend fun getStatusResponse(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String
    ): Response<Any>

    @GET("client/config")
    fun getClientConfig(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String
    ): Call<String>

    @GET("client/config")
    suspend fun getClientConfigResponse(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String
    ): Response<Any>

    @GET("user/document/challenge")
    fun getDocumentChallenge(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String
    ): Call<String>

    /**
     * The hierarchy value is sent as a query parameter on the GET request.
     */
    @GET("documents/supported")
    fun getSupportedDocuments(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Query("hierarchy") hierarchy: String
    ): Call<String>

    @Multipart
    @POST("user/document")
    fun uploadDocument(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Part("type") type: String,
        @Part("issuing_country") issuingCountry: String
    ): Call<String>

    @Multipart
    @PUT("user/document")
    fun updateDocument(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Part image: MultipartBody.Part,
        @Part("document_id") documentID: String,
        @Part("side") side: String,
        @Part("version") version: String,
        @Part("manual") manual: Boolean,
        @Part("fields") fields: String,
        @Part("bounding_box") boundingBox: String
    ): Call<String>

    /**
     * This request omits the Alice-User-Agent header that the other document endpoints send.
     */
    @Multipart
    @POST("user/document/properties")
    fun requestDocumentProperties(
        @Header("Authorization") userToken: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Part("type") type: String,
        @Part("issuing_country") issuingCountry: String
        ): Call<String>

    /**
     * Null issuing_country or allowed_doc_types are left out of the multipart body, because
     * Retrofit skips null parts.
     */
    @Multipart
    @POST("user/document/identify")
    fun identifyDocument(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Part image: MultipartBody.Part,
        @Part("side") side: String,
        @Part("issuing_country") issuingCountry: String?,
        @Part("allowed_doc_types") allowedDocTypes: List<String>?
    ): Call<String>

    /**
     * Like requestDocumentProperties, this request sends no Alice-User-Agent header.
     */
    @Multipart
    @POST("user/document/clear")
    fun clearDocument(
        @Header("Authorization") userToken: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Part("document_id") documentID: String,
        @Part("side") side: String
    ): Call<String>

    @Multipart
    @POST("user/other-trusted-document")
    fun uploadOtherTrustedDocument(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Part image: MultipartBody.Part,
        @Part("category") category: String
    ): Call<String>

    @Multipart
    @POST("user/selfie")
    fun uploadSelfie(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Part image: MultipartBody.Part
    ): Call<String>

    /**
     * Overload of uploadSelfie on the same path that adds timing and challenge_angle parts;
     * callers choose it by argument list.
     */
    @Multipart
    @POST("user/selfie")
    fun uploadSelfie(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Part image: MultipartBody.Part,
        @Part("start") start: Int,
        @Part("duration") duration: Int,
        @Part("challenge_angle") challengeAngle: Float
    ): Call<String>

    @Multipart
    @POST("user/authenticate")
    fun authenticateUser(
        @Header("Authorization") userToken: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Header("X-Correlation-Id") sessionID: String,
        @Part image: MultipartBody.Part
    ): Call<String>

}
