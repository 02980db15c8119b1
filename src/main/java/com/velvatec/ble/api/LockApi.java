/*
 * Retrofit declaration for the lock backend, returning an RxJava Observable of the whole Response.
 */
package com.velvatec.ble.api;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The lock backend's upload endpoint: posts what a lock sent and answers with the ack to write back.
 */
public interface LockApi {

    /**
     * Sent as an HTML form body with the fields bikeId and data; the path is relative, so it
     * resolves against the Retrofit base URL.
     */
    @FormUrlEncoded
    @POST("zallerex-data-proxy/zallerex/")
    Observable<Response<ApiResult>> uploadLockResponse(@Field("bikeId") String bikeId, @Field("data") String base64Data);
}
