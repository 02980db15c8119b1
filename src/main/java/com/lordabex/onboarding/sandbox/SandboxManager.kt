/*
 * SandboxManager sends user requests to a sandbox endpoint through a Retrofit service, with the
 * trial token sent as a bearer header on every request. Each method enqueues an asynchronous call
 * and turns its outcome into one Response. A 200 with a string body becomes Success carrying the
 * JSON "message" if present, otherwise "user_token". The listed HTTP status codes map to specific
 * AuthenticationError values, and a transport failure maps to CONNECTION_ERROR.
 * createUserAndGetUserToken chains user creation with a token lookup, and the top-level
 * Call.enqueue extension applies the same status mapping to a call of any type.
 */
package com.lordabex.onboarding.sandbox

import com.lordabex.onboarding.AliceUrl
import com.lordabex.onboarding.auth.AuthenticationError
import com.lordabex.onboarding.auth.Response
import com.lordabex.onboarding.utils.DeviceInfo
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * trialToken is never validated here; a wrong token only shows up as a 401, mapped to
 * INVALID_TRIAL_TOKEN.
 */
internal class SandboxManager(private val trialToken: String) {

    /**
     * Used as the Retrofit base URL, so Retrofit rejects it at construction unless its path ends
     * with a slash.
     */
    private val url = AliceUrl.sandbox
    private val service: SandboxService

    init {
        //Create HTTP client
        val client = OkHttpClient.Builder()
                .build()

        //Create Retrofit service
        val retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
        // ScalarsConverterFactory delivers bodies as raw Strings, which is why every call is
        // Call<String> and is parsed by hand with JSONObject.
        service = retrofit.create(SandboxService::class.java)
    }

    /**
     * Private, so it is reached only through createUserAndGetUserToken, which decides what a 409
     * means.
     */
    private fun createUser(userInfo: UserInfo, callback: (Response) -> Unit) {

        // Null or empty names are replaced with "", so the !! below cannot throw; this writes into
        // the caller's UserInfo object.
        if (userInfo.firstName.isNullOrEmpty()) userInfo.firstName = ""
        if (userInfo.lastName.isNullOrEmpty()) userInfo.lastName = ""

        service.createUser("Bearer $trialToken", userInfo.email, userInfo.firstName!!, userInfo.lastName!!, model= DeviceInfo.getDeviceModel(), name = DeviceInfo.getPlatform(), version = DeviceInfo.getPlatformVersion()).enqueue(object : Callback<String> {

            override fun onFailure(call: Call<String>, error: Throwable) {
                callback(Response.Failure(AuthenticationError.CONNECTION_ERROR))
            }

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                // The when yields a Failure for non-success cases, while the 200 path delivers its
                // own Success and returns before the final callback.
                val response = when(response.code()) {
                    200 -> {
                        // The is-check is false when body() is null, which falls through to
                        // UNKNOWN_ERROR.
                        if (response.body() is String) {
                            // A body that is not JSON, or a 200 with neither "message" nor
                            // "user_token", makes JSONObject or getString throw JSONException,
                            // which is not caught here.
                            JSONObject(response.body() as String).let { json ->
                                if (!json.isNull("message")) {
                                    callback(Response.Success(json.getString("message")))
                                    // Because let is inline, this return exits onResponse itself,
                                    // so the callback below is not invoked a second time.
                                    return
                                }
                                callback(Response.Success(json.getString("user_token")))
                                return
                            }
                        }
                        Response.Failure(AuthenticationError.UNKNOWN_ERROR)
                    }
                    // Branch order matters because when takes the first match: 409 gives
                    // USER_ALREADY_EXISTS rather than CLIENT_ERROR, while 404 falls to
                    // CLIENT_ERROR and 503 to SERVER_ERROR.
                    401 -> Response.Failure(AuthenticationError.INVALID_TRIAL_TOKEN)
                    409 -> Response.Failure(AuthenticationError.USER_ALREADY_EXISTS)
                    in 400..499 -> Response.Failure(AuthenticationError.CLIENT_ERROR)
                    in 500..599 -> Response.Failure(AuthenticationError.SERVER_ERROR)
                    else -> Response.Failure(AuthenticationError.UNKNOWN_ERROR)
                }
                // Every path through onResponse invokes the callback exactly once.
                callback(response)
            }
        })
    }

    /**
     * Uses the same status mapping as createUser, so a 200 reports "message" if present, else
     * "user_token".
     */
    fun deleteUser(email: String, callback: (Response) -> Unit) {
        service.deleteUser("Bearer $trialToken", email).enqueue(object : Callback<String> {

            override fun onFailure(call: Call<String>, error: Throwable) {
                callback(Response.Failure(AuthenticationError.CONNECTION_ERROR))
            }

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                val response = when(response.code()) {
                    200 -> {
                        if (response.body() is String) {
                            JSONObject(response.body() as String).let { json ->
                                if (!json.isNull("message")) {
                                    callback(Response.Success(json.getString("message")))
                                    return
                                }
                                callback(Response.Success(json.getString("user_token")))
                                return
                            }
                        }
                        Response.Failure(AuthenticationError.UNKNOWN_ERROR)
                    }
                    401 -> Response.Failure(AuthenticationError.INVALID_TRIAL_TOKEN)
                    409 -> Response.Failure(AuthenticationError.USER_ALREADY_EXISTS)
                    in 400..499 -> Response.Failure(AuthenticationError.CLIENT_ERROR)
                    in 500..599 -> Response.Failure(AuthenticationError.SERVER_ERROR)
                    else -> Response.Failure(AuthenticationError.UNKNOWN_ERROR)
                }
                callback(response)
            }
        })
    }

    /**
     * Same mapping as createUser, with the email as the only request parameter besides the token.
     */
    fun getUser(email: String, callback: (Response) -> Unit) {
        service.getUser("Bearer $trialToken", email).enqueue(object : Callback<String> {

            override fun onFailure(call: Call<String>, error: Throwable) {
                callback(Response.Failure(AuthenticationError.CONNECTION_ERROR))
            }

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                val response = when(response.code()) {
                    200 -> {
                        if (response.body() is String) {
                            JSONObject(response.body() as String).let { json ->
                                if (!json.isNull("message")) {
                                    callback(Response.Success(json.getString("message")))
                                    return
                                }
                                callback(Response.Success(json.getString("user_token")))
                                return
                            }
                        }
                        Response.Failure(AuthenticationError.UNKNOWN_ERROR)
                    }
                    401 -> Response.Failure(AuthenticationError.INVALID_TRIAL_TOKEN)
                    409 -> Response.Failure(AuthenticationError.USER_ALREADY_EXISTS)
                    in 400..499 -> Response.Failure(AuthenticationError.CLIENT_ERROR)
                    in 500..599 -> Response.Failure(AuthenticationError.SERVER_ERROR)
                    else -> Response.Failure(AuthenticationError.UNKNOWN_ERROR)
                }
                callback(response)
            }
        })
    }

    /**
     * On a 200 without "message", the Success carries the "user_token" string; this is the value
     * that createUserAndGetUserToken ultimately hands back.
     */
    fun getUserToken(email: String, callback: (Response) -> Unit) {
        service.getUserToken("Bearer $trialToken", email).enqueue(object : Callback<String> {

            override fun onFailure(call: Call<String>, error: Throwable) {
                callback(Response.Failure(AuthenticationError.CONNECTION_ERROR))
            }

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                val response = when(response.code()) {
                    200 -> {
                        if (response.body() is String) {
                            JSONObject(response.body() as String).let { json ->
                                if (!json.isNull("message")) {
                                    callback(Response.Success(json.getString("message")))
                                    return
                                }
                                callback(Response.Success(json.getString("user_token")))
                                return
                            }
                        }
                        Response.Failure(AuthenticationError.UNKNOWN_ERROR)
                    }
                    401 -> Response.Failure(AuthenticationError.INVALID_TRIAL_TOKEN)
                    409 -> Response.Failure(AuthenticationError.USER_ALREADY_EXISTS)
                    in 400..499 -> Response.Failure(AuthenticationError.CLIENT_ERROR)
                    in 500..599 -> Response.Failure(AuthenticationError.SERVER_ERROR)
                    else -> Response.Failure(AuthenticationError.UNKNOWN_ERROR)
                }
                callback(response)
            }
        })
    }

    /**
     * Makes two sequential network calls, and the second starts only after the first callback
     * arrives. The caller receives either the token lookup's result or the creation failure, never
     * both.
     */
    fun createUserAndGetUserToken(userInfo: UserInfo, callback: (Response) -> Unit) {
        createUser(userInfo) { responseCreateUser ->
            when(responseCreateUser) {
                is Response.Success -> {
                    getUserToken(userInfo.email) { responseGetUserToken ->
                        callback(responseGetUserToken)
                    }
                }
                is Response.Failure -> {
                    // A 409 is treated as recoverable: for a user that already exists, the token
                    // is fetched anyway. For example, a second signup with the same email still
                    // ends with the token, while a 401 from creation is passed straight through.
                    if (responseCreateUser.error == AuthenticationError.USER_ALREADY_EXISTS) {
                        getUserToken(userInfo.email) { responsetGetUserToken ->
                            callback(responsetGetUserToken)
                        }
                    } else {
                        callback(responseCreateUser)
                    }
                }
            }
        }
    }
}

/**
 * reified lets the body be tested at runtime, and crossinline is required because result is called
 * from inside the anonymous Callback rather than directly in this function.
 */
internal inline fun <reified T> Call<T>.enqueue(crossinline result: (Response) -> Unit) {
    this.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, error: Throwable) {
            result(Response.Failure(AuthenticationError.CONNECTION_ERROR))
        }

        override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
            when (response.code()) {
                200 -> {
                    val body = response.body()
                    // Only a String body is parsed. For any other T, or a null body, a 200 is
                    // reported as UNKNOWN_ERROR.
                    if (body is String) {
                        val jsonResponse = JSONObject(body)

                        // isNull is true both when "message" is absent and when it is JSON null;
                        // either way the "user_token" branch runs, and getString throws if that
                        // key is missing too.
                        if (!jsonResponse.isNull("message")) {
                            result(Response.Success(jsonResponse.getString("message")))
                        } else {
                            result(Response.Success(jsonResponse.getString("user_token")))
                        }

                    } else {
                        result(Response.Failure(AuthenticationError.UNKNOWN_ERROR))
                    }
                }
                // As in SandboxManager, 401 and 409 are matched before the 400..499 range so they
                // keep their specific errors.
                401 -> {
                    result(Response.Failure(AuthenticationError.INVALID_TRIAL_TOKEN))
                }
                409 -> {
                    result(Response.Failure(AuthenticationError.USER_ALREADY_EXISTS))
                }
                in 400..499 -> {
                    result(Response.Failure(AuthenticationError.CLIENT_ERROR))
                }
                in 500..599 -> {
                    result(Response.Failure(AuthenticationError.SERVER_ERROR))
                }
                else -> {
                    result(Response.Failure(AuthenticationError.UNKNOWN_ERROR))
                }
            }
        }
    })
}
