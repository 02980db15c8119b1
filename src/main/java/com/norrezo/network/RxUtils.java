package com.norrezo.network;

import com.norrezo.network.data.ApiResult;

import i.b.f_2;
import i.b.g_2;
import i.b.h_2;
import i.b.s.e_2;

import java.io.EOFException;

import n.t;

public class RxUtils {

    /**
     * Unwraps in two stages. The first needs an HTTP success with a body; the second needs
     * ApiResult status 1000. Any other case throws a RuntimeException, which ends the stream with
     * an error.
     */
    public static <T> h_2<t<ApiResult<T>>, T> unWrapper() {
        return new h_2<t<ApiResult<T>>, T>() {
            @Override
            public g_2<T> apply(f_2<t<ApiResult<T>>> upstream) {
                return upstream
                        .p(new e_2<t<ApiResult<T>>, ApiResult<T>>() {
                            @Override
                            public ApiResult<T> apply(t<ApiResult<T>> response) throws EOFException {
                                if (response.e()) {
                                    if (response.a() != null) {
                                        return response.a();
                                    } else {
                                        // A successful HTTP response with no body is treated as a
                                        // failure, so later stages never receive null.
                                        throw new RuntimeException("body null!");
                                    }
                                } else {
                                    String errMsg = response.d().E().P();
                                    throw new RuntimeException(errMsg);
                                }
                            }
                        })
                        .p(new e_2<ApiResult<T>, T>() {
                            @Override
                            public T apply(ApiResult<T> result) {
                                // Only status 1000 counts as success, and its data is passed on as
                                // is. Any other status fails with the server's message as the
                                // exception text.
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
     * Same HTTP-level check as unWrapper but without the ApiResult stage. It is meant for bodies
     * that are not wrapped in an ApiResult.
     */
    public static <T> h_2<t<T>, T> unWrapper2() {
        return new h_2<t<T>, T>() {
            @Override
            public g_2<T> apply(f_2<t<T>> upstream) {
                return upstream
                        .p(new e_2<t<T>, T>() {
                            @Override
                            public T apply(t<T> response) throws EOFException {
                                if (response.e()) {
                                    if (response.a() != null) {
                                        return response.a();
                                    } else {
                                        throw new RuntimeException("body null!");
                                    }
                                } else {
                                    String errMsg = response.d().E().P();
                                    throw new RuntimeException(errMsg);
                                }
                            }
                        });
            }
        };
    }
}
