/*
 * Provides reusable Rx transformers that turn Retrofit Response emissions into their payloads.
 * Every HTTP or envelope failure becomes a RuntimeException, so it reaches the subscriber's
 * onError instead of an emitted value. unWrapper handles bodies wrapped in an ApiResult envelope
 * and also checks the envelope status. unWrapper2 checks only the HTTP layer and passes the body
 * through unchanged.
 */
package com.norrezo.network;

import com.norrezo.network.data.ApiResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.io.IOException;

import retrofit2.Response;

public class RxUtils {

    /**
     * Two map steps: first, a 2xx response with a non-null body yields the ApiResult; then only
     * status 1000 yields its data. For example, a 200 response whose envelope has status 1001 and
     * message "x" errors with RuntimeException("x"). If status is 1000 but data is null, RxJava
     * 2's map rejects the null value and the stream errors with a NullPointerException.
     */
    public static <T> ObservableTransformer<Response<ApiResult<T>>, T> unWrapper() {
        return new ObservableTransformer<Response<ApiResult<T>>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<Response<ApiResult<T>>> upstream) {
                return upstream
                        .map(new Function<Response<ApiResult<T>>, ApiResult<T>>() {
                            @Override
                            public ApiResult<T> apply(Response<ApiResult<T>> response) throws IOException {
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        return response.body();
                                    } else {
                                        throw new RuntimeException("body null!");
                                    }
                                } else {
                                    // string() reads and closes the error body, so its text
                                    // becomes the exception message; an IOException while reading
                                    // becomes the stream's error instead.
                                    String errMsg = response.errorBody().string();
                                    throw new RuntimeException(errMsg);
                                }
                            }
                        })
                        .map(new Function<ApiResult<T>, T>() {
                            @Override
                            public T apply(ApiResult<T> result) {
                                if (result.getStatus() == 1000) {
                                    return result.getData();
                                } else {
                                    throw new RuntimeException(result.getMessage());
                                }
                            }
                        });
            }
        };
    }

    /**
     * Applies the same HTTP checks as unWrapper's first step, for endpoints whose body is the
     * payload itself.
     */
    public static <T> ObservableTransformer<Response<T>, T> unWrapper2() {
        return new ObservableTransformer<Response<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<Response<T>> upstream) {
                return upstream
                        .map(new Function<Response<T>, T>() {
                            @Override
                            public T apply(Response<T> response) throws IOException {
                                if (response.isSuccessful()) {
                                    if (response.body() != null) {
                                        return response.body();
                                    } else {
                                        throw new RuntimeException("body null!");
                                    }
                                } else {
                                    // Like unWrapper, a failed response errors with the error
                                    // body's text, or with the IOException if reading that body
                                    // fails.
                                    String errMsg = response.errorBody().string();
                                    throw new RuntimeException(errMsg);
                                }
                            }
                        });
            }
        };
    }
}
