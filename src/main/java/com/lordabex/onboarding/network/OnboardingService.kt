/*
 * Declares the onboarding REST endpoints as a Retrofit interface; Retrofit generates the
 * implementation and resolves each relative path against the instance's base URL. Every method
 * sends the Authorization and X-Correlation-Id headers. All but requestDocumentProperties and
 * clearDocument also send the device-info header. Most methods return Call<String>, which can be
 * enqueued with a Callback<String>. The two suspend variants return Response<Any> for use from
 * coroutines. Multipart methods turn each named @Part value into a form part through the
 * converters configured on the Retrofit instance.
 */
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

interface OnboardingService {

    /**
     * Shares its path with getStatusResponse: this form returns a Call to enqueue, while the
     * suspend form returns the Response directly.
     */
    @GET("user/status")
    fun getStatus(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String
    ): Call<String>

    @GET("user/status")
    suspend fun getStatusResponse(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String
    ): Response<Any>

    @GET("client/config")
    fun getClientConfig(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String
    ): Call<String>

    @GET("client/config")
    suspend fun getClientConfigResponse(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String
    ): Response<Any>

    @GET("user/document/challenge")
    fun getDocumentChallenge(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String
    ): Call<String>

    /**
     * hierarchy is appended to the URL as a query parameter; no body is sent.
     */
    @GET("documents/supported")
    fun getSupportedDocuments(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Query("hierarchy") hierarchy: String
    ): Call<String>

    /**
     * Multipart although it carries only text fields: type and issuing_country are sent as
     * separate form parts.
     */
    @Multipart
    @POST("user/document")
    fun uploadDocument(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Part("type") documentType: String,
        @Part("issuing_country") issuingCountry: String
    ): Call<String>

    /**
     * Part names differ from parameter names: expectedType is sent as version, replace as manual
     * and documentSide as side. documentImage is a MultipartBody.Part and carries its own name and
     * filename.
     */
    @Multipart
    @PUT("user/document")
    fun updateDocument(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Part documentImage: MultipartBody.Part,
        @Part("document_id") documentId: String,
        @Part("side") documentSide: String,
        @Part("version") expectedType: String,
        @Part("manual") replace: Boolean,
        @Part("fields") fields: String,
        @Part("bounding_box") boundingBox: String
    ): Call<String>

    @Multipart
    @POST("user/document/properties")
    fun requestDocumentProperties(
        @Header("Authorization") token: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Part("type") documentType: String,
        @Part("issuing_country") issuingCountry: String
        ): Call<String>

    @Multipart
    @POST("user/document/identify")
    fun identifyDocument(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Part image: MultipartBody.Part,
        @Part("side") documentSide: String,
        @Part("issuing_country") issuingCountry: String?,
        @Part("allowed_doc_types") documentTypes: List<String>?
    ): Call<String>

    @Multipart
    @POST("user/document/clear")
    fun clearDocument(
        @Header("Authorization") token: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Part("document_id") documentId: String,
        @Part("side") documentSide: String
    ): Call<String>

    /**
     * documentId is sent under the part name category and is left out when null.
     */
    @Multipart
    @POST("user/other-trusted-document")
    fun uploadOtherTrustedDocument(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Part selfie: MultipartBody.Part,
        @Part("category") documentId: String?
    ): Call<String>

    @Multipart
    @POST("user/selfie")
    fun uploadSelfie(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Part selfie: MultipartBody.Part
    ): Call<String>

    /**
     * Same path as uploadSelfie, with timing and challenge_angle parts added.
     */
    @Multipart
    @POST("user/selfie")
    fun uploadSelfieRange(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Part selfie: MultipartBody.Part,
        @Part("start") numberToStart: Int,
        @Part("duration") numberToEnd: Int,
        @Part("challenge_angle") numberOfImages: Float
    ): Call<String>

    /**
     * The video must already be built as a MultipartBody.Part, since the annotation gives it no
     * part name.
     */
    @Multipart
    @POST("user/authenticate")
    fun authenticateUser(
        @Header("Authorization") token: String,
        @Header("Alice-User-Agent") deviceInfo: String,
        @Header("X-Correlation-Id") sessionId: String,
        @Part video: MultipartBody.Part
    ): Call<String>

}
