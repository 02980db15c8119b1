/*
 * Loads the user's status and client configuration and publishes both as JSON strings. session
 * must be assigned before fetchStatus runs. The two requests go out one after the other in
 * viewModelScope, so they are cancelled if the view model is cleared. Every outcome, from a
 * response or an exception, ends in a post to statusEvents, unauthorized or requestFailed.
 */
package com.lordabex.onboarding.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lordabex.onboarding.analysis.DeviceInfo
import com.lordabex.onboarding.analysis.SessionIdHolder
import com.lordabex.onboarding.network.OnboardingService
import com.lordabex.onboarding.network.OnboardingClient

import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import retrofit2.Response

import java.net.ConnectException
import java.net.UnknownHostException

class StatusViewModel: ViewModel() {

    var session: OnboardingClient? = null

    // Live data
    val statusEvents = MutableLiveData<Pair<String, String>>()
    val requestFailed = MutableLiveData<Void>()
    val unauthorized = MutableLiveData<Void>()

    /**
     * Needs both responses to succeed; the bodies are turned into Gson JsonObjects and posted as a
     * pair of strings. Only a 401 on the status response maps to unauthorized. Any other failure,
     * including a 401 on the config response alone, posts requestFailed.
     */
    private fun publishResponses(statusResponse: Response<Any>, clientConfigResponse: Response<Any>) {
        if (statusResponse.isSuccessful && clientConfigResponse.isSuccessful) {
            val gson = Gson()
            val result: JsonObject = gson.toJsonTree(statusResponse.body()).asJsonObject
            val clientConfig: JsonObject = gson.toJsonTree(clientConfigResponse.body()).asJsonObject
            statusEvents.postValue(Pair(result.toString(), clientConfig.toString()))
        } else {
            (if (statusResponse.code() == 401) unauthorized else requestFailed).postValue(null)
        }
    }

    fun fetchStatus(){
        viewModelScope.launch {
            coroutineScope {
                try {
                    // A null session throws here, inside the try, and is reported as
                    // requestFailed.
                    val userToken = session!!.userToken
                    val service = session!!.buildRetrofit().create(OnboardingService::class.java)
                    val result = service.getStatusResponse(
                        "Bearer $userToken",
                        DeviceInfo.getUserAgent(session!!.sdkName, session!!.sdkVersion),
                        SessionIdHolder.sessionId)
                    val clientConfig = service.getClientConfigResponse(
                        "Bearer $userToken",
                        DeviceInfo.getUserAgent(session!!.sdkName, session!!.sdkVersion),
                        SessionIdHolder.sessionId)
                    publishResponses(result, clientConfig )
                } catch (e: Exception) {
                    if (e is UnknownHostException || e is ConnectException) {
                        // network errors are reported like any other failure below
                    }
                    // Every caught exception, including a response body that is not a JSON object,
                    // posts requestFailed.
                    requestFailed.postValue(null)
                }
            }
        }
    }

}
