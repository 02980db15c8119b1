/*
 * Declares the onboarding backend's HTTP endpoints for Retrofit, which generates the
 * implementation from the annotations. The endpoints cover multipart uploads of document images,
 * PDFs and selfie videos, creating, clearing and identifying documents, and GET lookups of user
 * status, client configuration and supported documents. Every method takes the bearer token for
 * the Authorization header, and most also take Alice-User-Agent and X-Correlation-Id values. Most
 * methods return a Call<String> for the caller to execute or enqueue with a callback such as
 * SupportedDocumentsCallback, while getStatus and getClientConfigS suspend and return a
 * Response<Any> directly.
 */
package com.lordabex.onboarding.client

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query

interface OnboardingService {

    /**
     * Sends one image as the file part, and each other argument as its own named form part next to
     * it; fields and boundingBox go as plain strings, so the caller must format them before the
     * call.
     */
    @Multipart
    @PUT("user/document")
    fun addDocument(@Header("Authorization") bearerToken: String,
                    @Header("Alice-User-Agent") aliceUserAgent: String,
                    @Header("X-Correlation-Id") correlationId: String,
                    @Part image: MultipartBody.Part,
                    @Part("document_id") documentId: String,
                    @Part("side") side: String,
                    @Part("version") version: String,
                    @Part("manual") manual: Boolean,
                    @Part("fields") fields: String,
                    @Part("bounding_box") boundingBox: String): Call<String>

    /**
     * Kotlin tells this overload apart from the next one by its parameter list; this one adds a
     * correlation id header and a category part to the PDF upload.
     */
    @Multipart
    @POST("user/other-trusted-document")
     fun addOtherTrustedDocument(@Header("Authorization") bearerToken: String,
                                        @Header("Alice-User-Agent") aliceUserAgent: String,
                                        @Header("X-Correlation-Id") correlationId: String,
                                        @Part pdf: MultipartBody.Part,
                                        @Part("category") category: String):  Call<String>

    /**
     * Hits the same path as the overload above but sends neither X-Correlation-Id nor a category
     * part.
     */
    @Multipart
    @POST("user/other-trusted-document")
    fun addOtherTrustedDocument(@Header("Authorization") bearerToken: String,
                                @Header("Alice-User-Agent") aliceUserAgent: String,
                                @Part pdf: MultipartBody.Part): Call<String>

    /**
     * Uploads only the video, without the timing parts that the overload below adds.
     */
    @Multipart
    @POST("user/selfie")
    fun addSelfie(@Header("Authorization") bearerToken: String,
                  @Header("Alice-User-Agent") aliceUserAgent: String,
                  @Header("X-Correlation-Id") correlationId: String,
                  @Part video: MultipartBody.Part): Call<String>

    /**
     * Besides the video, sends start, duration and challenge_angle as separate parts to the same
     * selfie path.
     */
    @Multipart
    @POST("user/selfie")
    fun addSelfie(@Header("Authorization") bearerToken: String,
                  @Header("Alice-User-Agent") aliceUserAgent: String,
                  @Header("X-Correlation-Id") correlationId: String,
                  @Part video: MultipartBody.Part,
                  @Part("start") start: Int,
                  @Part("duration") duration: Int,
                  @Part("challenge_angle") challengeAngle: Float): Call<String>

    /**
     * Has the same shape as the basic addSelfie, but posts the video to user/authenticate.
     */
    @Multipart
    @POST("user/authenticate")
    fun authenticate(@Header("Authorization") bearerToken: String,
                     @Header("Alice-User-Agent") aliceUserAgent: String,
                     @Header("X-Correlation-Id") correlationId: String,
                     @Part video: MultipartBody.Part): Call<String>

    /**
     * Unlike most endpoints here, omits the Alice-User-Agent header; document_id and side are the
     * only form parts.
     */
    @Multipart
    @POST("user/document/clear")
    fun clearDocument(@Header("Authorization") bearerToken: String,
                      @Header("X-Correlation-Id") correlationId: String,
                      @Part("document_id") documentId: String,
                      @Part("side") side: String): Call<String>

    /**
     * A multipart request with no file, only the type and issuing_country text parts.
     */
    @Multipart
    @POST("user/document")
    fun createDocument(@Header("Authorization") bearerToken: String,
                       @Header("Alice-User-Agent") aliceUserAgent: String,
                       @Header("X-Correlation-Id") correlationId: String,
                       @Part("type") type: String,
                       @Part("issuing_country") issuingCountry: String): Call<String>

    /**
     * Takes the same parts as createDocument but posts to a different path and sends no
     * Alice-User-Agent header.
     */
    @Multipart
    @POST("user/document/properties")
    fun documentProperties(@Header("Authorization") bearerToken: String,
                           @Header("X-Correlation-Id") correlationId: String,
                           @Part("type") type: String,
                           @Part("issuing_country") issuingCountry: String): Call<String>

    /**
     * The hierarchy value is appended as a URL query parameter rather than sent in a body.
     */
    @GET("documents/supported")
    fun documentsSupported(@Header("Authorization") bearerToken: String,
                           @Header("Alice-User-Agent") aliceUserAgent: String,
                           @Header("X-Correlation-Id") correlationId: String,
                           @Query("hierarchy") hierarchy: String): Call<String>

    @GET("client/config")
    fun getClientConfig(@Header("Authorization") bearerToken: String,
                        @Header("Alice-User-Agent") aliceUserAgent: String,
                        @Header("X-Correlation-Id") correlationId: String): Call<String>

    @GET("user/document/challenge")
    fun getDocumentChallenge(@Header("Authorization") bearerToken: String,
                             @Header("Alice-User-Agent") aliceUserAgent: String,
                             @Header("X-Correlation-Id") correlationId: String): Call<String>

    @Multipart
    @POST("user/document/nfc-code")
    fun getDocumentNfcCode(@Header("Authorization") bearerToken: String,
                           @Header("Alice-User-Agent") aliceUserAgent: String,
                           @Header("X-Correlation-Id") correlationId: String,
                           @Part("document_id") documentId: String): Call<String>

    /**
     * Returns a Call to enqueue with a callback; getStatus below reaches the same path as a
     * suspend call.
     */
    @GET("user/status")
    fun getStatusWithCallback(@Header("Authorization") bearerToken: String,
                              @Header("Alice-User-Agent") aliceUserAgent: String,
                              @Header("X-Correlation-Id") correlationId: String): Call<String>

    /**
     * Returns the Retrofit Response itself, so the caller checks the status code and error body;
     * the Any body type is left to whichever converter the Retrofit instance was built with.
     */
    @GET("user/status")
    suspend fun getStatus(@Header("Authorization") bearerToken: String,
                          @Header("Alice-User-Agent") aliceUserAgent: String,
                          @Header("X-Correlation-Id") correlationId: String): Response<Any>

    /**
     * The suspend counterpart of getClientConfig, with the same path and headers.
     */
    @GET("client/config")
    suspend fun getClientConfigS(@Header("Authorization") bearerToken: String,
                                 @Header("Alice-User-Agent") aliceUserAgent: String,
                                 @Header("X-Correlation-Id") correlationId: String): Response<Any>

    /**
     * Because allowedDocumentTypes is a List, Retrofit adds one allowed_doc_types part per
     * element, so an empty list sends no such part at all.
     */
    @Multipart
    @POST("user/document/identify")
    fun identifyDocument(@Header("Authorization") bearerToken: String,
                         @Header("Alice-User-Agent") aliceUserAgent: String,
                         @Header("X-Correlation-Id") correlationId: String,
                         @Part image: MultipartBody.Part,
                         @Part("side") documentSide: String,
                         @Part("issuing_country") issuingCountry: String,
                         @Part("allowed_doc_types") allowedDocumentTypes: List<String>): Call<String>

}
