/*
 * Fetches the user's onboarding status and the client configuration with two authenticated
 * requests, then publishes the result through LiveData. getStatus builds the Retrofit service from
 * onboardingClient and sends both requests in viewModelScope. processData then posts a pair of
 * JSON strings, an invalid-token signal or a generic error. onboardingClient must be assigned
 * before getStatus is called.
 */
package com.lordabex.onboarding.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lordabex.onboarding.network.OnboardingClient
import com.lordabex.onboarding.network.OnboardingService
import com.lordabex.onboarding.utils.CorrelationIdHelper
import com.lordabex.onboarding.utils.DeviceInfo
import com.google.gson.Gson

import java.net.ConnectException
import java.net.UnknownHostException

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import retrofit2.Response

class StatusViewModel : ViewModel() {

    /**
     * First is the status body and second the client config, each re-serialized as a JSON object
     * string.
     */
    val status = MutableLiveData<Pair<String, String>>()
    /**
     * Void-typed signals: only the emission matters, and the posted value is always null.
     */
    val statusError = MutableLiveData<Void?>()
    val invalidUserTokenError = MutableLiveData<Void?>()

    var onboardingClient: OnboardingClient? = null

    fun getStatus() {
        viewModelScope.launch {
            coroutineScope {
                try {
                    // If onboardingClient is null, these !! calls throw, and the catch below turns
                    // that into statusError.
                    val userToken = onboardingClient!!.userToken

                    val onboardingService = onboardingClient!!.buildRetrofit().create(OnboardingService::class.java)
                    val bearer = "Bearer $userToken"
                    val userAgent = DeviceInfo.getUserAgent(onboardingClient!!.sdkName,
                        onboardingClient!!.sdkVersion
                    )

                    val correlationId = CorrelationIdHelper.correlationId

                    // The calls run one after the other, so the client config is requested only
                    // after this response returns.
                    val processResponse = onboardingService.getStatusResponse(bearer, userAgent, correlationId)

                    // user agent and correlation id are taken anew for the second request
                    val getClientConfigRemote = onboardingService.getClientConfigResponse(
                        bearer,
                        DeviceInfo.getUserAgent(onboardingClient!!.sdkName, onboardingClient!!.sdkVersion),
                        CorrelationIdHelper.correlationId
                    )

                    processData(processResponse, getClientConfigRemote)
                } catch (e: Exception) {
                    // Every exception type ends in the same statusError signal, whether it is a
                    // missing host, a refused connection or anything else.
                    when (e) {
                        is UnknownHostException -> {
                            statusError.postValue(null)
                        }
                        is ConnectException -> {
                            statusError.postValue(null)
                        }
                        else -> {
                            statusError.postValue(null)
                        }
                    }
                }
            }
        }
    }

    private fun processData(
        processResponse: Response<Any>,
        getClientConfigRemote: Response<Any>
    ) {

        // Both calls must succeed. For example, status 200 with config 500 falls through to
        // statusError.
        if (processResponse.isSuccessful && getClientConfigRemote.isSuccessful) {
            val gson = Gson()

            // Gson's toJsonTree turns a null body into JsonNull, and asJsonObject on that throws.
            // The exception reaches getStatus's catch and becomes statusError.
            val resultObject = gson.toJsonTree(processResponse.body()).asJsonObject

            val clientConfigObject = gson.toJsonTree(getClientConfigRemote.body()).asJsonObject

            status.postValue(Pair(resultObject.toString(), clientConfigObject.toString()))
        } else if (processResponse.code() == 401) {
            invalidUserTokenError.postValue(null)
        } else {
            statusError.postValue(null)
        }
    }
}
