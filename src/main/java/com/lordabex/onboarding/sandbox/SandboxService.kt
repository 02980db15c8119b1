/*
 * Declares the Retrofit endpoints for the sandbox user API. Both calls send the bearer header and
 * return the raw body as a String for the callbacks to parse.
 */
package com.lordabex.onboarding.sandbox

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

internal interface SandboxService {
    /**
     * The fields are sent as a form-encoded POST body.
     */
    @FormUrlEncoded
    @POST("user")
    fun createUser(
        @Header("Authorization") authorization: String,
        @Field("email") email: String,
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("device_platform") devicePlatform: String,
        @Field("device_platform_version") devicePlatformVersion: String,
        @Field("device_model") deviceModel: String
    ): Call<String>

    /**
     * Retrofit URL-encodes the email before placing it in the path.
     */
    @GET("user/token/{email}")
    fun getUserToken(
        @Header("Authorization") authorization: String,
        @Path("email") email: String
    ): Call<String>
}
