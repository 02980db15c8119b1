/*
 * Builds a Retrofit client for LockApi once per instance, with Gson for bodies and RxJava 2 for
 * calls, and exposes one call that uploads a lock's base64 reply for a bike id, returning the full
 * HTTP response as an observable.
 */
package com.velvatec.ble.api;

import io.reactivex.Observable;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class Repository {

    private final LockApi mApi;
    private static final String API_URL = "/zallerex-data-proxy/zallerex/";

    public Repository(String url){
        // 确保url以"/"结尾
        String fixedUrl = url.endsWith("/")? url : url + "/";
        // Retrofit rejects a base URL whose path lacks a trailing slash, which is why the fixed
        // URL is used here.
        mApi = new Retrofit.Builder()
                .client(new OkHttpClient.Builder().build())
                .baseUrl(fixedUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(LockApi.class);
    }

    public Observable<Response<ApiResult>> bleAckDataRequest(String bikeId, String base64Data){
        return mApi.uploadLockResponse(bikeId, base64Data);
    }
}
