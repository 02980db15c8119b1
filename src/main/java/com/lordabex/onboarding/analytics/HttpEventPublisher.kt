/*
 * Sends each event as an asynchronous JSON POST, authorized by the user token and tagged with the
 * session id as its correlation id. The body nests the event map under an event key. The outcome
 * is only logged; nothing is retried or reported back to the caller.
 */
package com.lordabex.onboarding.analytics

import android.util.Log
import com.lordabex.onboarding.analysis.SessionIdHolder
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

class HttpEventPublisher(private val userToken: String, private val url: String) : EventPublisher {
    override fun publish(event: Event) {
        // Resulting body shape: {"event": {"data": {...}}}.
        val params = hashMapOf("event" to event.toMap())
        val json = JSONObject(params).toString()

        // A new client is built on every publish.
        val client = OkHttpClient()
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), json)

        val request = Request.Builder().url(url)
            .addHeader("Authorization", "Bearer $userToken")
            .addHeader("X-Correlation-Id", SessionIdHolder.sessionId)
            .post(requestBody)
            .build()

        // enqueue returns at once and its callbacks run on OkHttp worker threads, so publish never
        // blocks the caller.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d("OkHttpPublisher", "Failure publishing event ${event.type}")
            }

            // Called for any response received, whatever its status code; closing it releases the
            // connection.
            override fun onResponse(call: Call, response: Response) {
                Log.d("OkHttpPublisher", "Success publishing event ${event.type}")
                response.close()
            }
        })
    }
}
